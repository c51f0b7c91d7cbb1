/*
 * End-to-end tests of the main page. Each test seeds StoicPref with a goal and a start some days
 * back, launches the app, lets the ring animation finish, and then checks texts, dialogs, the
 * widget, stored history, alarms and notifications. Preferences, the history table and the
 * shadowed system services are shared with the app, so assertions read them directly. Helpers at
 * the end fire the scheduled alarm and read the first posted notification.
 */
package com.valtenex.smoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.valtenex.smoke.activity.TopActivity;
import com.valtenex.smoke.activity.TwitterAuthActivity;
import com.valtenex.smoke.lib.StoicPref;
import com.valtenex.smoke.storage.HistoryDao;
import com.valtenex.smoke.storage.HistoryDto;
import com.valtenex.smoke.storage.HistoryMigration;
import com.valtenex.smoke.widget.WidgetReceiver;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MainPageTest extends AppTestBase {
    /**
     * Milliseconds in a day, used to move the start back by whole days.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Context context = RuntimeEnvironment.getApplication();
    private final StoicPref pref = new StoicPref(context);

    /**
     * Puts start the given days plus one second before now, so the elapsed time is just over whole
     * days; for 8 days, start is now minus 691,200,000 minus 1000 ms, and the page shows Day 8.
     * current is set to now.
     */
    private void startedDaysAgo(int days, int goal) {
        long now = System.currentTimeMillis();
        pref.put("goal", goal);
        pref.put("start", now - days * DAY - 1000);
        pref.put("current", now);
    }

    private List<HistoryDto> history() {
        // Uses the DAO's shared instance, the same one the app writes to, which AppTestBase clears
        // before each test.
        return HistoryDao.getInstance(context, new HistoryMigration()).findAll();
    }

    @Test
    public void firstRunWelcomesThenAsksForAGoal() {
        // With empty preferences the app opens on a welcome dialog and then a goal picker.
        // Confirming 21 stores the goal and sets current equal to start, so the count begins at
        // Day 0.
        TopActivity activity = startApp();
        assertEquals("Welcome", shadowOf(latestDialog()).getTitle().toString());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);

        ((NumberPicker) latestDialog().findViewById(R.id.numberPicker)).setValue(21);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(21, pref.get("goal", 0L));
        assertEquals(pref.get("start", 0L), pref.get("current", -1L));
        assertEquals(context.getString(R.string.installed_soon_play_warn),
                shadowOf((AlertDialog) latestDialog()).getMessage().toString());

        animate();
        assertEquals("Day 0", text(activity, R.id.main_current));
        assertTrue(text(activity, R.id.main_description).contains("Goal: 21 days(0%)"));
        assertEquals("First Step", text(activity, R.id.stoic_degree));
        assertTrue(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm() != null);
    }

    @Test
    public void checkInStoresTheDayRedrawsTheWidgetAndPostsTheRecord() throws Exception {
        startedDaysAgo(8, 30);
        // Rolls current back to start, so the stored progress is day 0 while eight days have
        // really passed; the continue button then has eight days to record.
        pref.put("current", pref.get("start", 0L));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int widgetId = widgets.createWidget(WidgetReceiver.class, R.layout.widget);
        // Counts level-3 records before launch: the check-in posts the new degree in the
        // background, and the test later waits for this count to grow.
        int before = StandIn.recordCount(3);
        TopActivity activity = startApp();
        animate();

        activity.findViewById(R.id.btn_continue).performClick();
        assertTrue(System.currentTimeMillis() - pref.get("current", 0L) < 60000);
        idle();
        // The widget must show the eight days just checked in, and tapping it must start
        // TopActivity.
        TextView widget = (TextView) widgets.getViewFor(widgetId);
        assertEquals("8 days", widget.getText().toString());
        widget.performClick();
        assertEquals(TopActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        animate();
        assertEquals("Day 8", text(activity, R.id.main_current));
        assertEquals("One Week Clear", text(activity, R.id.stoic_degree));
        assertEquals(2, pref.get("degree", 0L));
        assertEquals(2, pref.get("max_degree", 0L));
        waitFor(() -> StandIn.recordCount(3) > before);
    }

    @Test
    public void reachingTheGoalStoresHistoryAndCongratulates() {
        // Start ten days back with a goal of ten, so launching alone reaches the goal. That gives
        // one history row at 100 percent, an entry under the Ads log tag, and the congratulations
        // dialog followed by the goal picker.
        startedDaysAgo(10, 10);
        startApp();
        animate();
        List<HistoryDto> rows = history();
        assertEquals(1, rows.size());
        assertEquals(10, rows.get(0).getContinueDays().intValue());
        assertEquals(100, rows.get(0).getPercentage().intValue());
        assertTrue(ShadowLog.getLogsForTag("Ads").size() > 0);
        assertEquals("Congratulations!", shadowOf(latestDialog()).getTitle().toString());

        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Your goal in days", shadowOf(latestDialog()).getTitle().toString());
    }

    @Test
    public void noAdWhenPaid() {
        // Sets the boolean pr in the stoic preferences file before launch. With it set, reaching
        // the goal still stores history but logs nothing under Ads.
        context.getSharedPreferences("stoic", Context.MODE_PRIVATE).edit().putBoolean("pr", true).commit();
        startedDaysAgo(10, 10);
        startApp();
        animate();
        assertEquals(1, history().size());
        assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());
    }

    @Test
    public void givingUpStoresHistoryClearsAndAsksForANewGoal() throws Exception {
        startedDaysAgo(4, 30);
        TopActivity activity = startApp();
        animate();
        activity.findViewById(R.id.btn_stop).performClick();
        idle();
        assertFalse(shadowOf(latestDialog()).isCancelable());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Storing history and clearing the goal run off the main thread, so the test polls until
        // the goal is gone.
        waitFor(() -> !pref.hasGoal());
        assertEquals(1, history().size());
        assertEquals(4, history().get(0).getContinueDays().intValue());

        animate();
        assertEquals(context.getString(R.string.dialog_failed_title),
                shadowOf(latestDialog()).getTitle().toString());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // After the failed dialog a new start is recorded before the goal picker appears.
        assertTrue(pref.hasNofapStart());
        assertEquals("Your goal in days", shadowOf(latestDialog()).getTitle().toString());

        // With no goal set, the fired alarm posts the reminder text rather than the check-in text.
        fireAlarm();
        assertEquals(context.getString(R.string.notification_remind_msg), notificationText());

        showPage(activity, 5);
        ListView list = (ListView) activity.findViewById(R.id.historyList);
        waitFor(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        // The stored four-day attempt with goal 30 reads 5 of 31 days: one is added to both
        // numbers.
        assertEquals("5 of 31 days", ((TextView) row.findViewById(R.id.continue_days)).getText().toString());
    }

    @Test
    public void givingUpAndLeavingBeforeItsThreadEndsStillClearsAndRedrawsTheWidget() throws Exception {
        startedDaysAgo(4, 30);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int widgetId = widgets.createWidget(WidgetReceiver.class, R.layout.widget);
        ActivityController<TopActivity> app = Robolectric.buildActivity(TopActivity.class).setup();
        animate();
        app.get().findViewById(R.id.btn_stop).performClick();
        idle();
        HistoryDao dao = HistoryDao.getInstance(context, new HistoryMigration());
        dao.open();
        dao.getDb().beginTransaction();   // holds the thread at its history row until the app has gone
        try {
            ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).runOneTask();   // the click alone: the ring's way back waits
            // The activity is paused, stopped and destroyed while the give-up work is still
            // blocked, which is the case under test.
            app.pause().stop().destroy();
        } finally {
            // Ending the transaction releases the blocked work after the activity is gone. The
            // test then waits for that work to clear the goal and redraw the widget with 0 days.
            dao.getDb().endTransaction();
        }
        waitFor(() -> ((TextView) widgets.getViewFor(widgetId)).getText().toString().equals("0 days"));
        assertFalse(pref.hasGoal());
        startApp();   // coming back asks for a new goal from the start
        assertEquals("Welcome", shadowOf(latestDialog()).getTitle().toString());
    }

    @Test
    public void aFiredReminderPostsTheCheckInNotificationThatOpensTheApp() {
        startedDaysAgo(2, 30);
        TopActivity activity = startApp();
        animate();
        // A check-in before the alarm fires makes the reminder post the check-in message, and that
        // notification's content intent opens TopActivity.
        activity.findViewById(R.id.btn_continue).performClick();
        fireAlarm();
        assertEquals(context.getString(R.string.notification_msg), notificationText());
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(TopActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void shareAndSettings() {
        startedDaysAgo(3, 30);
        TopActivity activity = startApp();
        animate();
        // Sharing starts a chooser whose wrapped send intent carries the day count and the degree
        // name; at three days that name is Craving Fighter.
        activity.findViewById(R.id.share_area).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("3 days smoke-free: Craving Fighter", send.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.btn_setting).performClick();
        assertEquals(TwitterAuthActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sends the next scheduled alarm's pending intent as the system would. A missing alarm or a
     * cancelled intent both surface as an AssertionError. The main looper then runs so the
     * resulting notification is posted.
     */
    private void fireAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        try {
            alarms.getNextScheduledAlarm().operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String notificationText() {
        // Reads the text extra of the first posted notification; if none was posted, the list
        // access throws.
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static String text(TopActivity activity, int id) {
        View view = activity.findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
