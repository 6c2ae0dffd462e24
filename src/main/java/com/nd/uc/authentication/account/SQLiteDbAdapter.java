/*
 * Adapts an Android SQLiteDatabase to the ISQLiteDb interface by forwarding each call to the one
 * wrapped database. Queries, inserts, updates, deletes and SQL execution go through
 * PlutoSqliteInstrumentation, which takes the database as its first argument. The three
 * transaction methods and updateWithOnConflict call the database directly. The adapter holds no
 * state besides the wrapped database, so adapters built over the same database all act on it.
 */
package com.nd.uc.authentication.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;
import com.nd.smartcan.commons.util.database.ISQLiteDb;

public class SQLiteDbAdapter implements ISQLiteDb {
    /**
     * Set only by the constructor; no method checks it for null.
     */
    private SQLiteDatabase database;

    public SQLiteDbAdapter(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return PlutoSqliteInstrumentation.rawQuery(database, sql, selectionArgs);
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) throws SQLException {
        PlutoSqliteInstrumentation.execSQL(database, sql, bindArgs);
    }

    @Override
    public void execSQL(String sql) {
        PlutoSqliteInstrumentation.execSQL(database, sql);
    }

    /**
     * Per SQLiteDatabase, call beginTransaction, setTransactionSuccessful and endTransaction in
     * that order on one thread. endTransaction commits only if setTransactionSuccessful was called
     * first.
     */
    @Override
    public void beginTransaction() {
        database.beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
       database.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        database.endTransaction();
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        return PlutoSqliteInstrumentation.delete(database,table, whereClause, whereArgs);
    }

    @Override
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return PlutoSqliteInstrumentation.insert(database,table, nullColumnHack, values);
    }

    @Override
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return PlutoSqliteInstrumentation.query(database,table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    @Override
    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return PlutoSqliteInstrumentation.query(database, distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return PlutoSqliteInstrumentation.update(database,table, values, whereClause, whereArgs);
    }

    @Override
    public int updateWithOnConflict(String table, ContentValues values, String whereClause, String[] whereArgs, int conflictAlgorithm) {
        // Unlike the other writes, this one goes straight to the database without the
        // instrumentation wrapper.
        return database.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
    }

    @Override
    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues, int conflictAlgorithm) {
        return PlutoSqliteInstrumentation.insertWithOnConflict(database,table, nullColumnHack, initialValues, conflictAlgorithm);
    }
}
