/*
 * Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry serves. Only what the project
 * calls, doing the real work over Android SQLite: tables made from the annotations, save, delete,
 * select all, transactions.
 */
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.ModelInfo;

import java.util.ArrayList;
import java.util.List;

public class From<T> {
    private final Class<T> table;

    From(Class<T> table) {
        this.table = table;
    }

    /**
     * Every row of the table, in insertion order.
     */
    public List<T> queryList() {
        ModelInfo info = ModelInfo.of(table);
        SQLiteDatabase db = info.database().database(info);
        List<T> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM `" + info.getTableName() + "`", null);
        try {
            while (cursor.moveToNext()) {
                list.add(info.<T>fromCursor(cursor));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }
}
