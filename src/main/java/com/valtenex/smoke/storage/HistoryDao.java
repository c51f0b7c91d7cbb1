/*
 * Reads rows of the history table into HistoryDto objects through a single shared DAO instance.
 */
package com.valtenex.smoke.storage;

import android.content.Context;
import android.database.Cursor;

import com.valtenex.stroid.StroidDao;
import com.valtenex.stroid.StroidMigration;

import java.util.ArrayList;
import java.util.List;

public class HistoryDao extends StroidDao {

    private static HistoryDao dao;

    protected HistoryDao(Context context, StroidMigration mgr) {
        super(context, mgr);
    }

    /**
     * The first call creates the instance with its context and migration, and later calls return
     * that instance and ignore their arguments.
     */
    public static HistoryDao getInstance(Context context, StroidMigration mgr) {
        if (dao == null) dao = new HistoryDao(context, mgr);
        return dao;
    }

    public List<HistoryDto> findAll() {
        return findAll("desc");
    }

    public List<HistoryDto> findAll(String order) {

        List<HistoryDto> resultList = new ArrayList<HistoryDto>();

        // only "asc" or "desc" may reach the SQL
        String safeOrder = "asc".equalsIgnoreCase(order) ? "asc" : "desc";

        open();
        String sql = "select * from " + getTableName() + " order by startDate " + safeOrder;
        Cursor c = getDb().rawQuery(sql, null);
        // moveToFirst is false on an empty table, which gives an empty list, and the cursor is
        // closed either way.
        if (c.moveToFirst()) {
            do {
                HistoryDto history = new HistoryDto(c);
                resultList.add(history);
            } while (c.moveToNext());

        }
        c.close();
        return resultList;
    }

}
