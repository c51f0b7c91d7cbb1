/*
 * Describes the history table to the Stroid migration framework: its name, and a CREATE TABLE
 * statement assembled from the column names and type definitions below.
 */
package com.valtenex.smoke.storage;

import android.database.sqlite.SQLiteDatabase;

import com.valtenex.stroid.StroidMigration;

/**
 * ストイックできなかったリストの履歴
 */
public class HistoryMigration implements StroidMigration {

    public static final String TABLE_NAME = "history";

    public static final String COL_ID = "id";
    public static final String COL_START_DATE = "startDate";
    public static final String COL_END_DATE = "endDate";
    public static final String COL_TARGET_DAYS = "targetDays";

    /**
     * AUTOINCREMENT makes SQLite assign ids that are never reused, even after rows are deleted.
     */
    public static final String DEF_ID = "INTEGER PRIMARY KEY AUTOINCREMENT";
    /**
     * SQLite has no LONG type, so a column declared this way gets NUMERIC affinity, which still
     * stores whole numbers as integers.
     */
    public static final String DEF_START_DATE = "LONG";
    public static final String DEF_END_DATE = "LONG";
    public static final String DEF_TARGET_DAYS = "INTEGER";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getOnCreateSql() {
        return "CREATE TABLE " + getTableName() + " ( " +
                COL_ID + " " + DEF_ID +
                "," + COL_START_DATE + " " + DEF_START_DATE +
                "," + COL_END_DATE + " " + DEF_END_DATE +
                "," + COL_TARGET_DAYS + " " + DEF_TARGET_DAYS + ");";
    }

    @Override
    public String getOnUpgradeSql(int oldVersion, int newVersion, SQLiteDatabase db) {
        return "";
    }
}
