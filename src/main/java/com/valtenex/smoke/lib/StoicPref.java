/*
 * Wraps the private "stoic" preferences file, which holds the running attempt as longs
 * (milliseconds or days). The streak is measured from start to current, so it only advances when
 * current is written, not as time passes.
 */
package com.valtenex.smoke.lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The current attempt: start, current (the last check-in), goal, nofap_start, degree, max_degree
 * and the pr flag. Kept apart from TwitterPref and BoardPref, so clear() leaves those.
 */
public class StoicPref {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private SharedPreferences pref;

    public StoicPref(Context context) {
        pref = context.getSharedPreferences("stoic", Context.MODE_PRIVATE);
    }

    public long get(String key, long defValue) {
        return pref.getLong(key, defValue);
    }

    public void put(String key, long value) {
        pref.edit().putLong(key, value).commit();
    }

    public boolean getBool(String key, boolean defValue) {
        return pref.getBoolean(key, defValue);
    }

    public boolean hasGoal() {
        return pref.contains("goal");
    }

    public boolean hasNofapStart() {
        return pref.contains("nofap_start");
    }

    /**
     * Whole days from start to the last check-in, so the first day is 0.
     */
    public int getCurrentDay() {
        long now = System.currentTimeMillis();
        // Missing keys both default to the same now, which gives 0. For example, current 2.5 days
        // after start gives 216,000,000 / 86,400,000, which truncates to 2.
        return (int) ((get("current", now) - get("start", now)) / DAY);
    }

    /**
     * 1 or more once the goal is reached.
     */
    public float getCurrentPercentage() {
        // For example, day 15 of a 30-day goal gives 0.5.
        return getCurrentDay() / (float) get("goal", 0L);
    }

    public void clear() {
        pref.edit().clear().commit();
    }
}
