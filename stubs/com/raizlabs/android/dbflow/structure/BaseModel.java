/*
 * Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry serves. Only what the project
 * calls, doing the real work over Android SQLite: tables made from the annotations, save, delete,
 * select all, transactions.
 */
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.ModelInfo;

/**
 * A row of the table of its class (@Table); save inserts or replaces it, delete removes it.
 */
public class BaseModel {

    public boolean save() {
        ModelInfo info = ModelInfo.of(getClass());
        SQLiteDatabase db = info.database().database(info);
        try {
            Object key = info.getPrimaryKey() == null ? null : info.getPrimaryKey().get(this);
            boolean newRow = info.isAutoincrement() && (key == null || ((Number) key).longValue() == 0);
            ContentValues values = info.toValues(this, !newRow);
            long id = db.insertWithOnConflict("`" + info.getTableName() + "`", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (id == -1) {
                return false;
            }
            if (newRow) {
                Class<?> t = info.getPrimaryKey().getType();
                info.getPrimaryKey().set(this, t == int.class || t == Integer.class ? (Object) (int) id : (Object) id);
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean delete() {
        ModelInfo info = ModelInfo.of(getClass());
        SQLiteDatabase db = info.database().database(info);
        try {
            Object key = info.getPrimaryKey().get(this);
            return db.delete("`" + info.getTableName() + "`", "`" + info.primaryKeyColumn() + "` = ?",
                    new String[]{String.valueOf(key)}) > 0;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
