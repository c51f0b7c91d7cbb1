/*
 * Robolectric tests of stored attempts and day arithmetic: HistoryDao's orderings and the fields
 * it derives, StoicDegreeDetail's day-to-level boundaries, and StoicPref's current day and
 * percentage. Times are milliseconds built from DAY. The two starts helpers turn both expected day
 * numbers and stored rows into the same space-separated millis string, so a whole order is checked
 * in one assertEquals.
 */
package com.valtenex.smoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valtenex.smoke.lib.StoicDegreeDetail;
import com.valtenex.smoke.lib.StoicPref;
import com.valtenex.smoke.storage.HistoryDao;
import com.valtenex.smoke.storage.HistoryDto;
import com.valtenex.smoke.storage.HistoryMigration;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StorageTest extends AppTestBase {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void findAllReadsStoredAttemptsInBothOrders() throws Exception {
        HistoryDao dao = HistoryDao.getInstance(context, new HistoryMigration());
        assertTrue(dao.findAll().isEmpty());
        // Rows go in out of start order, so each ordering below has something to sort.
        dao.insert(new HistoryDto(2 * DAY, 9 * DAY, 7));
        dao.insert(new HistoryDto(20 * DAY, 23 * DAY, 30));
        dao.insert(new HistoryDto(10 * DAY, 12 * DAY, 5));

        assertEquals(starts(2, 10, 20), starts(dao.findAll("asc")));
        assertEquals(starts(20, 10, 2), starts(dao.findAll("desc")));
        // A null order and the no-argument call both give newest first, the same as "desc".
        assertEquals(starts(20, 10, 2), starts(dao.findAll(null)));
        assertEquals(starts(20, 10, 2), starts(dao.findAll()));

        HistoryDto reached = dao.findAll("asc").get(0);
        // continueDays is end minus start in days, and the percentage is that over the third
        // argument: 9-2=7 of 7 is 100, and for the third row 23-20=3 of 30 is 10.
        assertEquals(7, reached.getContinueDays().intValue());
        assertEquals(100, reached.getPercentage().intValue());
        HistoryDto missed = dao.findAll("asc").get(2);
        assertEquals(3, missed.getContinueDays().intValue());
        assertEquals(10, missed.getPercentage().intValue());
    }

    @Test
    public void levelsBeginOnTheirDays() {
        // Each boundary is checked from both sides: 2 is level 0 and 3 is level 1, 6 is level 1
        // and 7 is level 2; day 1000 gives 9.
        assertEquals(0, StoicDegreeDetail.getLevel(0));
        assertEquals(0, StoicDegreeDetail.getLevel(2));
        assertEquals(1, StoicDegreeDetail.getLevel(3));
        assertEquals(1, StoicDegreeDetail.getLevel(6));
        assertEquals(2, StoicDegreeDetail.getLevel(7));
        assertEquals(9, StoicDegreeDetail.getLevel(1000));
        assertEquals("One Week Clear", StoicDegreeDetail.getDegree(context, 8));
    }

    @Test
    public void currentDayCountsWholeDaysToTheLastCheckIn() {
        StoicPref pref = new StoicPref(context);
        long start = System.currentTimeMillis() - 30 * DAY;
        pref.put("start", start);
        pref.put("goal", 10);
        // One millisecond short of five days still counts 4, so partial days are dropped:
        // (5*DAY-1)/DAY is 4.
        pref.put("current", start + 5 * DAY - 1);
        assertEquals(4, pref.getCurrentDay());
        pref.put("current", start + 5 * DAY);
        assertEquals(5, pref.getCurrentDay());
        // Five days of a goal of 10 gives 0.5.
        assertEquals(0.5f, pref.getCurrentPercentage(), 0.0001f);

        pref.clear();
        // With the stored values cleared, the day count falls back to 0.
        assertEquals(0, pref.getCurrentDay());
    }

    private static String starts(long... days) {
        StringBuilder builder = new StringBuilder();
        for (long day : days) {
            builder.append(day * DAY).append(' ');
        }
        return builder.toString();
    }

    private static String starts(List<HistoryDto> rows) {
        StringBuilder builder = new StringBuilder();
        for (HistoryDto row : rows) {
            builder.append(row.getStartDate()).append(' ');
        }
        return builder.toString();
    }
}
