/*
 * Opens the stroid.db SQLite file through an SQLiteOpenHelper whose create and upgrade SQL come
 * from the given StroidMigration, and inserts objects by reflection. insert opens the database
 * itself if needed, so callers need not call open first. getDb returns null until open or insert
 * has run.
 */
package com.valtenex.stroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base DAO over one table that a StroidMigration describes. Objects are written field by field
 * into the columns of the same names.
 */
public class StroidDao {
    private static final String DB_NAME = "stroid.db";
    private static final int DB_VERSION = 1;

    private final StroidMigration migration;
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    public StroidDao(Context context, final StroidMigration migration) {
        this.migration = migration;
        this.helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // execSQL runs a single statement, so getOnCreateSql must return one statement.
                db.execSQL(migration.getOnCreateSql());
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Runs only when DB_VERSION is raised above the version stored in the file; a null
                // or empty result leaves the schema unchanged.
                String sql = migration.getOnUpgradeSql(oldVersion, newVersion, db);
                if (sql != null && !sql.isEmpty()) {
                    db.execSQL(sql);
                }
            }
        };
    }

    public void open() {
        if (db == null || !db.isOpen()) {
            db = helper.getWritableDatabase();
        }
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public String getTableName() {
        return migration.getTableName();
    }

    /**
     * Null fields are left out, so an unset id is given by AUTOINCREMENT. Returns the new row id.
     */
    public long insert(Object dto) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        // getDeclaredFields covers only the class's own fields, not a superclass's. Static fields
        // such as HistoryDto.DAY are skipped.
        for (Field field : dto.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(dto);
            // Long and Integer keep their numeric type; other non-null values are stored as
            // strings, so a Boolean becomes "true".
            if (value instanceof Long) {
                values.put(field.getName(), (Long) value);
            } else if (value instanceof Integer) {
                values.put(field.getName(), (Integer) value);
            } else if (value != null) {
                values.put(field.getName(), value.toString());
            }
        }
        open();
        return db.insertOrThrow(getTableName(), null, values);
    }
}
