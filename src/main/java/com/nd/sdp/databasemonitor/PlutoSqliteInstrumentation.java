package com.nd.sdp.databasemonitor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.CancellationSignal;
import android.support.annotation.RequiresApi;

import com.nd.sdp.databasemonitor.cursor.CursorTrace;

/**
 * 采集到SQL记录的执行记录信息
 */
public class PlutoSqliteInstrumentation {

    public static Cursor query(SQLiteDatabase db, boolean distinct, String table, String[] columns,
                               String selection, String[] selectionArgs, String groupBy,
                               String having, String orderBy, String limit) {
        // The label is built before start, so the string work is not part of the measured time. It
        // holds only the method name and the database path, not the table, selection or arguments.
        String sqlContent = getDefaultSB("query", db).toString();
        DatabaseTrace d = new DatabaseTrace();
        d.start(sqlContent);
        Cursor cursor = db.query(distinct, table, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit);
        // The throwable passed to end is not thrown; it only carries the caller's stack into any
        // report. If db.query throws, the exception propagates, and neither end nor
        // CursorTrace.open runs.
        d.end(getCurrentThrowable());
        // The cursor is recorded under its hashCode together with the database path and the
        // current stack, so cursorClose can later find the entry by the same hashCode.
        CursorTrace.open(cursor.hashCode(), db.getPath(), Thread.currentThread().getStackTrace());
        return cursor;
    }

    /**
     * Needs API 16 because it forwards to the CancellationSignal overload; callers must guard it
     * on older devices.
     */
    @RequiresApi(api = 16)
    public static Cursor query(SQLiteDatabase db, boolean distinct, String table, String[] columns,
                               String selection, String[] selectionArgs, String groupBy,
                               String having, String orderBy, String limit, CancellationSignal cancellationSignal) {
        String sqlContent = getDefaultSB("query", db).toString();
        DatabaseTrace d = new DatabaseTrace();
        d.start(sqlContent);
        // A cancelled signal makes the real query throw, which skips both end and cursor
        // registration here.
        Cursor cursor = db.query(distinct, table, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit, cancellationSignal);
        d.end(getCurrentThrowable());
        CursorTrace.open(cursor.hashCode(), db.getPath(), Thread.currentThread().getStackTrace());
        return cursor;
    }

    /**
     * All four plain query overloads use the same "query" label, so their reports cannot be told
     * apart by label.
     */
    public static Cursor query(SQLiteDatabase db, String table, String[] columns, String selection,
                               String[] selectionArgs, String groupBy, String having, String orderBy) {
        String sqlContent = getDefaultSB("query", db).toString();
        DatabaseTrace d = new DatabaseTrace();
        d.start(sqlContent);
        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy,
                having, orderBy);
        d.end(getCurrentThrowable());
        CursorTrace.open(cursor.hashCode(), db.getPath(), Thread.currentThread().getStackTrace());
        return cursor;
    }

    public static Cursor query(SQLiteDatabase db, String table, String[] columns, String selection,
                               String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        String sqlContent = getDefaultSB("query", db).toString();
        DatabaseTrace d = new DatabaseTrace();
        d.start(sqlContent);
        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy,
                having, orderBy, limit);
        d.end(getCurrentThrowable());
        CursorTrace.open(cursor.hashCode(), db.getPath(), Thread.currentThread().getStackTrace());
        return cursor;
    }

    public static Cursor queryWithFactory(SQLiteDatabase db, SQLiteDatabase.CursorFactory cursorFactory,
                                          boolean distinct, String table, String[] columns,
                                          String selection, String[] selectionArgs, String groupBy,
                                          String having, String orderBy, String limit) {
        // The label prefix changes to "queryWithFactory", so reports show which method produced
        // the cursor. The factory is passed through unchanged, and the cursor it builds is what
        // gets registered.
        String sqlContent = getDefaultSB("queryWithFactory", db).toString();
        DatabaseTrace d = new DatabaseTrace();
        d.start(sqlContent);
        Cursor cursor = db.queryWithFactory(cursorFactory, distinct, table, columns, selection,
                selectionArgs, groupBy, having, orderBy, limit);
        d.end(getCurrentThrowable());
        CursorTrace.open(cursor.hashCode(), db.getPath(), Thread.currentThread().getStackTrace());
        return cursor;
    }

    @RequiresApi(api = 16)
    public static Cursor queryWithFactory(SQLiteDatabase db, SQLiteDatabase.CursorFactory cursorFactory,
                                          boolean distinct, String table, String[] columns,
                                          String selection, String[] selectionArgs, String groupBy,
                                          String having, String orderBy, String limit, CancellationSignal cancellationSignal) {
        String sqlContent = getDefaultSB("queryWithFactory", db).toString();
        DatabaseTrace d = new DatabaseTrace();
        d.start(sqlContent);
        Cursor cursor = db.queryWithFactory(cursorFactory, distinct, table, columns, selection,
                selectionArgs, groupBy, having, orderBy, limit, cancellationSignal);
        d.end(getCurrentThrowable());
        CursorTrace.open(cursor.hashCode(), db.getPath(), Thread.currentThread().getStackTrace());
        return cursor;
    }

    /**
     * The SQL string itself is not in the label, so reports identify only the method and the
     * database.
     */
    public static Cursor rawQuery(SQLiteDatabase db, String sql, String[] selectionArgs) {
        String sqlContent = getDefaultSB("rawQuery", db).toString();
        DatabaseTrace d = new DatabaseTrace();
        d.start(sqlContent);
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        d.end(getCurrentThrowable());
        CursorTrace.open(cursor.hashCode(), db.getPath(), Thread.currentThread().getStackTrace());
        return cursor;
    }

    @RequiresApi(api = 16)
    public static Cursor rawQuery(SQLiteDatabase db, String sql, String[] selectionArgs, CancellationSignal cancellationSignal) {
        String sqlContent = getDefaultSB("rawQuery", db).toString();
        DatabaseTrace d = new DatabaseTrace();
        d.start(sqlContent);
        Cursor cursor = db.rawQuery(sql, selectionArgs, cancellationSignal);
        d.end(getCurrentThrowable());
        CursorTrace.open(cursor.hashCode(), db.getPath(), Thread.currentThread().getStackTrace());
        return cursor;
    }

    public static Cursor rawQueryWithFactory(SQLiteDatabase db, SQLiteDatabase.CursorFactory cursorFactory,
                                             String sql, String[] selectionArgs, String editTable) {
        String sqlContent = getDefaultSB("rawQueryWithFactory", db).toString();
        DatabaseTrace d = new DatabaseTrace();
        d.start(sqlContent);
        Cursor cursor = db.rawQueryWithFactory(cursorFactory, sql, selectionArgs, editTable);
        d.end(getCurrentThrowable());
        CursorTrace.open(cursor.hashCode(), db.getPath(), Thread.currentThread().getStackTrace());
        return cursor;
    }

    @RequiresApi(api = 16)
    public static Cursor rawQueryWithFactory(SQLiteDatabase db, SQLiteDatabase.CursorFactory cursorFactory,
                                             String sql, String[] selectionArgs, String editTable, CancellationSignal cancellationSignal) {
        String sqlContent = getDefaultSB("rawQueryWithFactory", db).toString();
        DatabaseTrace d = new DatabaseTrace();
        d.start(sqlContent);
        Cursor cursor = db.rawQueryWithFactory(cursorFactory, sql, selectionArgs, editTable, cancellationSignal);
        d.end(getCurrentThrowable());
        CursorTrace.open(cursor.hashCode(), db.getPath(), Thread.currentThread().getStackTrace());
        return cursor;
    }

    /**
     * SQLiteDatabase.insert returns -1 instead of throwing when the insert fails, so failures go
     * through end just like successes. They are reported only if slow or on the main thread. No
     * cursor is involved, so nothing is registered with CursorTrace.
     */
    public static long insert(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values) {
        String sqlContent = getDefaultSB("insert", db).toString();
        DatabaseTrace d = new DatabaseTrace();
        d.start(sqlContent);
        long l = db.insert(table, nullColumnHack, values);
        d.end(getCurrentThrowable());
        return l;
    }

    /**
     * start sits inside the try. A SQLException from insertOrThrow is reported through error with
     * its message and then rethrown unchanged. On that path end does not run, so a failing call is
     * not also reported as slow.
     */
    public static long insertOrThrow(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values) throws SQLException {
        String sqlContent = getDefaultSB("insertOrThrow", db).toString();
        DatabaseTrace d = new DatabaseTrace();
        try {
            d.start(sqlContent);
            long l = db.insertOrThrow(table, nullColumnHack, values);
            d.end(getCurrentThrowable());
            return l;
        } catch (SQLException e) {
            d.error(e);
            throw e;
        }
    }

    /**
     * conflictAlgorithm is forwarded unchanged; an exception from the real call propagates with no
     * report.
     */
    public static long insertWithOnConflict(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        String sqlContent = getDefaultSB("insertWithOnConflict", db).toString();
        DatabaseTrace d = new DatabaseTrace();
        d.start(sqlContent);
        long l = db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
        d.end(getCurrentThrowable());
        return l;
    }

    /**
     * Like insert, SQLiteDatabase.replace returns -1 on failure, so failed replaces are traced the
     * same way as successful ones.
     */
    public static long replace(SQLiteDatabase db, String table, String nullColumnHack, ContentValues initialValues) {
        String sqlContent = getDefaultSB("replace", db).toString();
        DatabaseTrace d = new DatabaseTrace();
        d.start(sqlContent);
        long l = db.replace(table, nullColumnHack, initialValues);
        d.end(getCurrentThrowable());
        return l;
    }

    public static long replaceOrThrow(SQLiteDatabase db, String table, String nullColumnHack, ContentValues initialValues) throws SQLException {
        String sqlContent = getDefaultSB("replaceOrThrow", db).toString();
        DatabaseTrace d = new DatabaseTrace();
        try {
            d.start(sqlContent);
            long l = db.replaceOrThrow(table, nullColumnHack, initialValues);
            d.end(getCurrentThrowable());
            return l;
        } catch (SQLException e) {
            d.error(e);
            throw e;
        }
    }

    /**
     * Returns the row count from SQLiteDatabase.delete as is; an exception skips end and
     * propagates unreported.
     */
    public static int delete(SQLiteDatabase db, String table, String whereClause, String[] whereArgs) {
        String sqlContent = getDefaultSB("delete", db).toString();
        DatabaseTrace d = new DatabaseTrace();
        d.start(sqlContent);
        int delete = db.delete(table, whereClause, whereArgs);
        d.end(getCurrentThrowable());
        return delete;
    }

    /**
     * update and updateWithOnConflict use the same timed pass-through and return the affected-row
     * count unchanged.
     */
    public static int update(SQLiteDatabase db, String table, ContentValues values, String whereClause, String[] whereArgs) {
        String sqlContent = getDefaultSB("update", db).toString();
        DatabaseTrace d = new DatabaseTrace();
        d.start(sqlContent);
        int update = db.update(table, values, whereClause, whereArgs);
        d.end(getCurrentThrowable());
        return update;
    }

    public static int updateWithOnConflict(SQLiteDatabase db, String table, ContentValues values, String whereClause, String[] whereArgs, int conflictAlgorithm) {
        String sqlContent = getDefaultSB("updateWithOnConflict", db).toString();
        DatabaseTrace d = new DatabaseTrace();
        d.start(sqlContent);
        int i = db.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
        d.end(getCurrentThrowable());
        return i;
    }

    /**
     * Only SQLiteException is caught here, so other SQLException subtypes propagate without an
     * error report. The overload with bindArgs below catches every SQLException.
     */
    public static void execSQL(SQLiteDatabase db, String sql) throws SQLException {
        String sqlContent = getDefaultSB("execSQL", db).toString();
        DatabaseTrace d = new DatabaseTrace();
        try {
            d.start(sqlContent);
            db.execSQL(sql);
            d.end(getCurrentThrowable());
        } catch (SQLiteException e) {
            d.error(e);
            throw e;
        }
    }

    public static void execSQL(SQLiteDatabase db, String sql, Object[] bindArgs) throws SQLException {
        // This label prefix includes a colon, giving "execSQL:-database = " followed by the path,
        // so the two execSQL overloads produce different labels.
        String sqlContent = getDefaultSB("execSQL:", db).toString();
        DatabaseTrace d = new DatabaseTrace();
        try {
            d.start(sqlContent);
            db.execSQL(sql, bindArgs);
            d.end(getCurrentThrowable());
        } catch (SQLException e) {
            d.error(e);
            throw e;
        }
    }

    /**
     * The CursorTrace entry is removed before closing, so it is gone even if close throws. The
     * lookup uses the same hashCode the query wrappers registered.
     */
    public static void cursorClose(Cursor cursor) {
        CursorTrace.close(cursor.hashCode());
        cursor.close();
    }


    /**
     * A new Throwable already holds a stack, but it is replaced with the current thread's stack
     * taken inside this helper. The trace therefore runs through the wrapper to the app code that
     * called it.
     */
    private static Throwable getCurrentThrowable() {
        Throwable throwable = new Throwable();
        throwable.setStackTrace(Thread.currentThread().getStackTrace());
        return throwable;
    }

    /**
     * For example, ("delete", a database at path P) yields "delete-database = P". Each caller
     * converts the builder to a string at once.
     */
    private static StringBuilder getDefaultSB(String methodName, SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append(methodName).append("-database = ").append(db.getPath());
        return sb;
    }
}
