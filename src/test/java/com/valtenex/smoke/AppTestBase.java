/*
 * Shared Robolectric setup for the app's tests. Before each test it nulls the static singleton
 * fields of the six page fragments and the history DAO by reflection, closing the DAO's database
 * first, so no state carries over from one test to the next. Subclasses launch through startApp
 * and drive the app with helpers that run the main looper afterwards, because clicks, dialogs,
 * page changes and background replies take effect only once queued main-thread work has run.
 */
package com.valtenex.smoke;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.valtenex.smoke.activity.TopActivity;
import com.valtenex.smoke.fragment.BoardFragment;
import com.valtenex.smoke.fragment.ChartFragment;
import com.valtenex.smoke.fragment.DegreeFragment;
import com.valtenex.smoke.fragment.HistoryFragment;
import com.valtenex.smoke.fragment.RankingFragment;
import com.valtenex.smoke.fragment.StoicFragment;
import com.valtenex.smoke.storage.HistoryDao;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its launcher does; the app's singletons are reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetSingletons() throws Exception {
        reset(StoicFragment.class, "stoicFragment");
        reset(DegreeFragment.class, "degreeFragment");
        reset(ChartFragment.class, "chartFragment");
        reset(RankingFragment.class, "rankingFragment");
        reset(BoardFragment.class, "boardFragment");
        reset(HistoryFragment.class, "historyFragment");
        reset(HistoryDao.class, "dao");
    }

    /**
     * Looks the static field up by name, so renaming it makes every test fail here with
     * NoSuchFieldException. Only a HistoryDao whose database is non-null has that database closed
     * before the field is set to null.
     */
    private static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object singleton = field.get(null);
        if (singleton instanceof HistoryDao && ((HistoryDao) singleton).getDb() != null) {
            ((HistoryDao) singleton).getDb().close();
        }
        field.set(null, null);
    }

    protected TopActivity startApp() {
        // setup() takes the activity through create, start and resume; idle then runs whatever
        // those steps posted to the main looper.
        TopActivity activity = Robolectric.buildActivity(TopActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the ring's animation run to its end. */
    protected static void animate() {
        // Advances the paused main looper's clock by three seconds and runs every delayed task
        // that falls due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    protected static void clickDialogButton(int which) {
        ((AlertDialog) latestDialog()).getButton(which).performClick();
        idle();
    }

    /** Runs the main looper until the condition holds: network replies and threads land there. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Twenty-second wall-clock limit. Each round sleeps 20 ms so background threads can make
        // progress, then drains the main looper, where their results are posted.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }

    protected static void showPage(TopActivity activity, int page) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page, false);
        idle();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
