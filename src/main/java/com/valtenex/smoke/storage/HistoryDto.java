/*
 * Carries one finished attempt between code and the database. It is built either from values to
 * insert or from a Cursor row read back. The fields are boxed so that StroidDao.insert skips a
 * null id and lets the database assign it; the static DAY is skipped there as well.
 */
package com.valtenex.smoke.storage;

import android.database.Cursor;

/**
 * One past attempt, as a row of HistoryMigration's table. Field names are the column names.
 */
public class HistoryDto {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Long id;
    private Long startDate;
    private Long endDate;
    private Integer targetDays;

    public HistoryDto(long start, long end, int goal) {
        this.startDate = start;
        this.endDate = end;
        this.targetDays = goal;
    }

    /**
     * The cursor must already be positioned on a row; a missing column makes getColumnIndexOrThrow
     * throw IllegalArgumentException.
     */
    public HistoryDto(Cursor c) {
        this.id = c.getLong(c.getColumnIndexOrThrow(HistoryMigration.COL_ID));
        this.startDate = c.getLong(c.getColumnIndexOrThrow(HistoryMigration.COL_START_DATE));
        this.endDate = c.getLong(c.getColumnIndexOrThrow(HistoryMigration.COL_END_DATE));
        this.targetDays = c.getInt(c.getColumnIndexOrThrow(HistoryMigration.COL_TARGET_DAYS));
    }

    public Long getStartDate() {
        return startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public Integer getTargetDays() {
        return targetDays;
    }

    /**
     * Whole days from start to end.
     */
    public Integer getContinueDays() {
        return (int) ((endDate - startDate) / DAY);
    }

    /**
     * 100 or more when the goal was reached.
     */
    public Integer getPercentage() {
        // Integer division truncates. For example, 10 of 30 days gives 1000 / 30 = 33.
        return getContinueDays() * 100 / targetDays;
    }
}
