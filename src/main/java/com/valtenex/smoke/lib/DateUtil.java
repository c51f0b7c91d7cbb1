/*
 * Date helpers: one formats a Date in the device's date format, the other shifts a millisecond
 * time by calendar days.
 */
package com.valtenex.smoke.lib;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * In the device's date format.
     */
    public static String getFormattedDate(Context context, Date date) {
        return DateFormat.getDateFormat(context).format(date);
    }

    /**
     * The time moved by whole days; negative days move it back.
     */
    public static long advanceNum(long time, int days) {
        // The Calendar uses the default time zone, so one day across a daylight-saving change is
        // 23 or 25 hours, not a fixed 24.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.DATE, days);
        return calendar.getTimeInMillis();
    }
}
