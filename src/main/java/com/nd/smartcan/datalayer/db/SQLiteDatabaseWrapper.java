/*
 * Adapts one Android SQLiteDatabase to the ExtendSQLiteDb interface. Queries, execSQL, insert,
 * insertWithOnConflict, update and delete go through PlutoSqliteInstrumentation's static methods
 * with the database and the same arguments. Transaction calls, updateWithOnConflict and
 * compileStatement call the database directly. The database is fixed at construction and may not
 * be null.
 */
package com.nd.smartcan.datalayer.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;
import com.nd.smartcan.commons.util.database.ExtendSQLiteDb;

/**
 * 对所有执行的sql利用PlutoSqliteInstrumentation，包裹一层
 * 
 */
public final class SQLiteDatabaseWrapper extends ExtendSQLiteDb {
	/**
	 * Set once by the constructor; every method delegates to it.
	 */
	private SQLiteDatabase mDefaultDb = null;

	public SQLiteDatabaseWrapper(SQLiteDatabase defaultDb) {
		// A null database is rejected here, so later delegation always has a database to call.
		if (defaultDb == null) {
			throw new IllegalStateException("初始化过程，一定要有一个db不能为空");
		}
		mDefaultDb = defaultDb;
	}

	@Override
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		// Returns whatever cursor the instrumentation gives back; callers close it, as the rest of
		// this package does through PlutoSqliteInstrumentation.cursorClose.
		return PlutoSqliteInstrumentation.rawQuery(mDefaultDb, sql, selectionArgs);
	}

	@Override
	public void execSQL(String sql, Object[] bindArgs) throws android.database.SQLException {
		PlutoSqliteInstrumentation.execSQL(mDefaultDb, sql, bindArgs);
	}

	@Override
	public void execSQL(String sql) {
		PlutoSqliteInstrumentation.execSQL(mDefaultDb, sql);
	}

	@Override
	public void beginTransaction() {
		// Per the Android API, each beginTransaction needs a matching endTransaction, and changes
		// commit only if setTransactionSuccessful is called between them.
		mDefaultDb.beginTransaction();
	}

	@Override
	public void setTransactionSuccessful() {
		mDefaultDb.setTransactionSuccessful();
	}

	@Override
	public void endTransaction() {
		mDefaultDb.endTransaction();
	}

	@Override
	public int delete(String table, String whereClause, String[] whereArgs) {
		return PlutoSqliteInstrumentation.delete(mDefaultDb, table, whereClause, whereArgs);
	}

	@Override
	public long insert(String table, String nullColumnHack, ContentValues values) {
		return PlutoSqliteInstrumentation.insert(mDefaultDb, table, nullColumnHack, values);
	}

	@Override
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		return PlutoSqliteInstrumentation.query(mDefaultDb, table, columns, selection, selectionArgs, groupBy, having,
				orderBy);
	}

	@Override
	public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return PlutoSqliteInstrumentation.query(mDefaultDb, distinct, table, columns, selection, selectionArgs,
				groupBy, having, orderBy, limit);
	}

	@Override
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return PlutoSqliteInstrumentation.update(mDefaultDb, table, values, whereClause, whereArgs);
	}

	@Override
	public int updateWithOnConflict(String table, ContentValues values, String whereClause, String[] whereArgs,
			int conflictAlgorithm) {
		// Unlike the other writes, this call goes straight to the database rather than through
		// PlutoSqliteInstrumentation.
		return mDefaultDb.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
	}

	@Override
	public long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues,
			int conflictAlgorithm) {
		return PlutoSqliteInstrumentation.insertWithOnConflict(mDefaultDb, table, nullColumnHack, initialValues,
				conflictAlgorithm);
	}

	@Override
	public SQLiteStatement compileStatement(String sql) throws SQLException {
		// Statements compiled here run on the database directly, outside the instrumented methods.
		return mDefaultDb.compileStatement(sql);
	}

}
