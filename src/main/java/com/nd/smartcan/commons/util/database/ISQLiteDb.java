/*
 * Uses the same signatures as Android's SQLiteDatabase methods, so an implementation can forward
 * each call unchanged.
 */
package com.nd.smartcan.commons.util.database;

import android.content.ContentValues;
import android.database.Cursor;

/** The SQLite operations the framework's stores use (a database or a wrapper of one). */
public interface ISQLiteDb {
    /**
     * Returned cursors are the caller's to close.
     */
    Cursor rawQuery(String sql, String[] selectionArgs);

    void execSQL(String sql, Object[] bindArgs) throws android.database.SQLException;

    void execSQL(String sql);

    /**
     * Follow the usual Android order: beginTransaction, the writes, setTransactionSuccessful, then
     * endTransaction in a finally block; endTransaction rolls back unless the transaction was
     * marked successful.
     */
    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    int delete(String table, String whereClause, String[] whereArgs);

    long insert(String table, String nullColumnHack, ContentValues values);

    Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                 String having, String orderBy);

    Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
                 String groupBy, String having, String orderBy, String limit);

    int update(String table, ContentValues values, String whereClause, String[] whereArgs);

    /**
     * conflictAlgorithm takes SQLiteDatabase constants such as CONFLICT_REPLACE.
     */
    int updateWithOnConflict(String table, ContentValues values, String whereClause, String[] whereArgs,
                             int conflictAlgorithm);

    long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues,
                              int conflictAlgorithm);
}
