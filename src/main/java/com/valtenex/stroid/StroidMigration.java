/*
 * Describes one table's lifecycle: its name, its create statement, and upgrade SQL chosen from the
 * old and new versions with the open database.
 */
package com.valtenex.stroid;

import android.database.sqlite.SQLiteDatabase;

/**
 * One table of a StroidDao: its name, the SQL that creates it and the SQL that upgrades it.
 */
public interface StroidMigration {

    public String getTableName();

    public String getOnCreateSql();

    /**
     * An empty string means there is nothing to run.
     */
    public String getOnUpgradeSql(int oldVersion, int newVersion, SQLiteDatabase db);
}
