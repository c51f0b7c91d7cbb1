/*
 * Tests the degree, chart and history pages. Each test seeds preferences or inserts history rows
 * through the shared DAO before launching, moves the pager with showPage, and builds row views
 * straight from the list adapters. The chart's data and axes are read by reflection from the chart
 * view's private dataset and renderer fields.
 */
package com.valtenex.smoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtenex.smoke.activity.TopActivity;
import com.valtenex.smoke.lib.DateUtil;
import com.valtenex.smoke.lib.StoicPref;
import com.valtenex.smoke.storage.HistoryDao;
import com.valtenex.smoke.storage.HistoryDto;
import com.valtenex.smoke.storage.HistoryMigration;

import java.lang.reflect.Field;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PagesTest extends AppTestBase {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Context context = RuntimeEnvironment.getApplication();
    private final StoicPref pref = new StoicPref(context);

    @Test
    public void degreePageNamesAndOpensOnlyReachedDegrees() {
        // With max_degree 2, only rows 0 to 2 are named. Row 3 shows a question mark, and clicking
        // it opens no dialog, which the same-instance check on the latest dialog shows.
        pref.put("goal", 30);
        pref.put("max_degree", 2);
        TopActivity activity = startApp();
        showPage(activity, 1);
        ListView list = (ListView) activity.findViewById(R.id.degree_list);
        assertEquals("One Week Clear", rowText(list, 2, R.id.degree_name));
        // Row index 2 shows level 3, so displayed levels are indices plus one.
        assertEquals("3", rowText(list, 2, R.id.degree_level));
        assertEquals("?", rowText(list, 3, R.id.degree_name));

        Dialog before = latestDialog();
        list.performItemClick(null, 3, 3);
        idle();
        assertSame(before, latestDialog());
        list.performItemClick(null, 2, 2);
        idle();
        assertEquals("One Week Clear", shadowOf(latestDialog()).getTitle().toString());
        assertEquals(context.getString(R.string.stoiclv2_exp),
                ((TextView) latestDialog().findViewById(R.id.degree_exp)).getText().toString());
    }

    @Test
    public void chartPlotsStoredAttemptsThenTheCurrentOne() throws Exception {
        // Two stored attempts about a month back, with goals 5 and 3, followed by a current
        // two-day run toward a goal of 10.
        long first = DateUtil.advanceNum(System.currentTimeMillis(), -30);
        dao().insert(new HistoryDto(first, DateUtil.advanceNum(first, 3), 5));
        dao().insert(new HistoryDto(DateUtil.advanceNum(first, 5), DateUtil.advanceNum(first, 7), 3));
        long now = System.currentTimeMillis();
        pref.put("goal", 10);
        pref.put("start", now - 2 * DAY);
        pref.put("current", now);

        TopActivity activity = startApp();
        showPage(activity, 2);
        View chart = ((LinearLayout) activity.findViewById(R.id.chart)).getChildAt(0);
        XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) field(chart, "dataset");
        // Each expected string lists one series' y values in point order, truncated to int.
        assertEquals("0 1 2 3 0 0 1 0 1 ", values(dataset, 0));
        assertEquals("6 6 6 6 6 6 4 10 10 ", values(dataset, 1));
        XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) field(chart, "renderer");
        // The y axis ends above the largest plotted value, 10, and the x axis begins exactly at
        // the first stored start.
        assertEquals(13.0, renderer.getYAxisMax(), 0);
        assertEquals((double) first, renderer.getXAxisMin(), 0);
    }

    @Test
    public void historyPageListsAttemptsNewestFirst() throws Exception {
        long now = System.currentTimeMillis();
        // Rows come newest first. The two-day attempt with goal 30 reads 3 of 31 days and 6%; the
        // ten-day attempt with goal 10 reads 11 of 11 days.
        dao().insert(new HistoryDto(now - 40 * DAY, now - 30 * DAY, 10));
        dao().insert(new HistoryDto(now - 20 * DAY, now - 18 * DAY, 30));
        TopActivity activity = startApp();
        ListView list = showHistory(activity);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("3 of 31 days", rowText(list, 0, R.id.continue_days));
        assertEquals("6%", rowText(list, 0, R.id.goal_percentage));
        assertEquals("11 of 11 days", rowText(list, 1, R.id.continue_days));
        assertEquals(View.GONE, activity.findViewById(R.id.no_data_explain).getVisibility());
    }

    @Test
    public void historyPageShowsASampleAndExplainsWhenEmpty() throws Exception {
        // With no stored rows, the adapter holds one sample row and the explanation text is
        // visible.
        TopActivity activity = startApp();
        ListView list = showHistory(activity);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("11 of 31 days", rowText(list, 0, R.id.continue_days));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data_explain).getVisibility());
    }

    private HistoryDao dao() {
        return HistoryDao.getInstance(context, new HistoryMigration());
    }

    private ListView showHistory(TopActivity activity) throws Exception {
        showPage(activity, 5);
        final ListView list = (ListView) activity.findViewById(R.id.historyList);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Builds a fresh row view for the position instead of reading what the list has laid out, so
     * rows outside the visible area can be checked as well.
     */
    private static String rowText(ListView list, int position, int id) {
        ListAdapter adapter = list.getAdapter();
        View row = adapter.getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * getDeclaredField searches only the object's own class, so a field declared in a superclass
     * is not found here.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Appends each point's y value, cast to int, followed by a space, which matches the trailing
     * space in the expected strings.
     */
    private static String values(XYMultipleSeriesDataset dataset, int series) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < dataset.getSeriesAt(series).getItemCount(); i++) {
            builder.append((int) dataset.getSeriesAt(series).getY(i)).append(' ');
        }
        return builder.toString();
    }
}
