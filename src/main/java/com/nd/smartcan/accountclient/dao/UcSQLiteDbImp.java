/*
 * Adapts an Android SQLiteDatabase to the ISQLiteDb interface so shared code can use it;
 * UcShareTokenDao wraps another app's read-only database this way. Most calls are routed through
 * PlutoSqliteInstrumentation. Transaction calls and updateWithOnConflict go straight to the
 * database. The wrapper never opens or closes the database; the caller owns its lifetime.
 */
package com.nd.smartcan.accountclient.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;
import com.nd.smartcan.commons.util.database.ISQLiteDb;

public class UcSQLiteDbImp implements ISQLiteDb {
    /**
     * Held as given; a null database is not checked here and fails on first use.
     */
    private SQLiteDatabase mDatabase;

    public UcSQLiteDbImp(SQLiteDatabase db) {
        mDatabase = db;
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        // The returned cursor belongs to the caller, who must close it.
        return PlutoSqliteInstrumentation.rawQuery(mDatabase, sql, selectionArgs);
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) throws SQLException {
        PlutoSqliteInstrumentation.execSQL(mDatabase, sql, bindArgs);
    }

    @Override
    public void execSQL(String sql) {
        PlutoSqliteInstrumentation.execSQL(mDatabase, sql);
    }

    @Override
    public void beginTransaction() {
        // Android transactions must be paired: beginTransaction, then setTransactionSuccessful,
        // then endTransaction. Ending without marking success rolls the changes back.
        mDatabase.beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        mDatabase.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        // Must be called once for each beginTransaction, typically in a finally block.
        mDatabase.endTransaction();
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        return PlutoSqliteInstrumentation.delete(mDatabase, table, whereClause, whereArgs);
    }

    @Override
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return PlutoSqliteInstrumentation.insert(mDatabase, table, nullColumnHack, values);
    }

    @Override
    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having,
                        String limit) {
        // Same ownership rule as rawQuery: the caller closes the cursor.
        return PlutoSqliteInstrumentation.query(mDatabase, table, columns, selection, selectionArgs,
                groupBy, having, limit);
    }

    @Override
    public Cursor query(boolean distinct, String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having, String orderBy,
                        String limit) {
        return PlutoSqliteInstrumentation.query(mDatabase, distinct, table, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit);
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return PlutoSqliteInstrumentation.update(mDatabase, table, values, whereClause, whereArgs);
    }

    @Override
    public int updateWithOnConflict(String table, ContentValues values, String whereClause, String[] whereArgs, int i) {
        // Calls the database directly, outside the instrumentation. The last argument is passed
        // through as the SQLiteDatabase conflict-algorithm constant.
        return mDatabase.updateWithOnConflict(table, values, whereClause, whereArgs, i);
    }

    @Override
    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues, int conflictAlgorithm) {
        // Unlike the update variant, this insert is routed through the instrumentation.
        return PlutoSqliteInstrumentation.insertWithOnConflict(mDatabase, table, nullColumnHack, initialValues, conflictAlgorithm);
    }

}
