/*
 * Schedules a single reminder with AlarmManager and, when it fires, posts a notification that
 * opens TopActivity. setAlarm puts an optional extra into a broadcast intent for AlarmReceiver.
 * The receiver only checks whether that extra is present, and so chooses between the check-in
 * message and the remind message. Every alarm and every notification use id 0, so a new call
 * replaces whatever was pending or shown.
 */
package com.valtenex.smoke.lib;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valtenex.smoke.R;
import com.valtenex.smoke.activity.TopActivity;

/**
 * Sets the reminder alarms. When one fires, AlarmReceiver posts the notification, which opens the
 * app.
 */
public class NotificationCenter {
    /**
     * The check-in reminder, a day after the last check-in or goal.
     */
    public static final int NOTIFY_LATERS = 24 * 60 * 60 * 1000;
    /**
     * The reminder after giving up, three days later.
     */
    public static final int REMIND_LATERS = 3 * 24 * 60 * 60 * 1000;

    private static final String EXTRA = "extra";

    private Context context;

    public NotificationCenter(Context context) {
        this.context = context;
    }

    public void setAlarm(int laters) {
        setAlarm(laters, null);
    }

    /**
     * Each alarm replaces the one set before. With an extra, the remind message is posted.
     */
    public void setAlarm(int laters, String extra) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(EXTRA, extra);
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent each time, now
        // carrying the new extra, so AlarmManager replaces the earlier alarm set for it.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts wall-clock time and wakes the device. For example, laters of
        // NOTIFY_LATERS (86,400,000 ms) fires one day from now even if the device is asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + laters, pendingIntent);
    }

    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null extra, which setAlarm(int) passes, selects notification_msg. Any non-null
            // string selects notification_remind_msg, whatever its text.
            int msg = intent.getStringExtra(EXTRA) == null
                    ? R.string.notification_msg : R.string.notification_remind_msg;
            PendingIntent open = PendingIntent.getActivity(context, 0,
                    new Intent(context, TopActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(msg))
                    .setContentIntent(open)
                    .setAutoCancel(true)
                    .build();
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(0, notification);
        }
    }
}
