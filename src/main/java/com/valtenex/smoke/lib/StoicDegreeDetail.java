/*
 * Maps a streak length in days to one of ten levels, and each level to its title, description and
 * explanation strings. Levels are the enum ordinals, so getLevel's result indexes values()
 * directly here and in DegreeDetailDialog.
 */
package com.valtenex.smoke.lib;

import android.content.Context;

import com.valtenex.smoke.R;

/**
 * The ten degrees in level order, each with its strings and the day on which it begins.
 */
public enum StoicDegreeDetail {
    LV0(R.string.stoiclv0, R.string.stoiclv0_desc, R.string.stoiclv0_exp, 0),
    LV1(R.string.stoiclv1, R.string.stoiclv1_desc, R.string.stoiclv1_exp, 3),
    LV2(R.string.stoiclv2, R.string.stoiclv2_desc, R.string.stoiclv2_exp, 7),
    LV3(R.string.stoiclv3, R.string.stoiclv3_desc, R.string.stoiclv3_exp, 14),
    LV4(R.string.stoiclv4, R.string.stoiclv4_desc, R.string.stoiclv4_exp, 21),
    LV5(R.string.stoiclv5, R.string.stoiclv5_desc, R.string.stoiclv5_exp, 30),
    LV6(R.string.stoiclv6, R.string.stoiclv6_desc, R.string.stoiclv6_exp, 60),
    LV7(R.string.stoiclv7, R.string.stoiclv7_desc, R.string.stoiclv7_exp, 90),
    LV8(R.string.stoiclv8, R.string.stoiclv8_desc, R.string.stoiclv8_exp, 180),
    LV9(R.string.stoiclv9, R.string.stoiclv9_desc, R.string.stoiclv9_exp, 365);

    private final int title;
    private final int desc;
    private final int exp;
    /**
     * The day of the streak on which this level begins. getLevel relies on the entries being
     * declared in ascending order of this value.
     */
    private final int beginDay;

    StoicDegreeDetail(int title, int desc, int exp, int beginDay) {
        this.title = title;
        this.desc = desc;
        this.exp = exp;
        this.beginDay = beginDay;
    }

    public int getTitle() {
        return title;
    }

    public int getDesc() {
        return desc;
    }

    public int getExp() {
        return exp;
    }

    /**
     * The highest level begun by that day.
     */
    public static int getLevel(int day) {
        // Keeps the last entry whose beginDay is at or below day. For example, day 45 passes LV0
        // through LV5 (30) and fails LV6 (60), which gives 5. A negative day matches no entry and
        // returns 0.
        int level = 0;
        for (StoicDegreeDetail detail : values()) {
            if (detail.beginDay <= day) {
                level = detail.ordinal();
            }
        }
        return level;
    }

    public static String getDegree(Context context, int day) {
        return getDegreeName(context, getLevel(day));
    }

    public static String getDegreeName(Context context, int level) {
        // level must be 0 to 9; any other value makes the array index throw.
        return context.getString(values()[level].title);
    }
}
