/*
 * Keeps reported exceptions in the single table table_report_exception of the db_report_exception
 * database, through one process-wide helper obtained from getInstance. Opening the writable
 * database in the constructor runs onCreate on first use and switches on write-ahead logging.
 * countRecords and hasFatalRecords run count(*) queries on that table. SQL goes through
 * PlutoSqliteInstrumentation, and a SQLiteFullException on query is logged and read as a count of
 * zero.
 */
package com.nd.android.exception;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;
import com.nd.smartcan.commons.util.logger.Logger;

public class ExceptionDatabase extends SQLiteOpenHelper {

    private static volatile ExceptionDatabase sInstance;

    /**
     * Synchronized, so concurrent first calls still create only one helper; the context of the
     * first caller is the one kept.
     */
    public synchronized static ExceptionDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ExceptionDatabase(context);
        }
        return sInstance;
    }

    private ExceptionDatabase(Context context) {
        // Schema version 1; onUpgrade is empty, so raising this number would run no migration.
        super(context, "db_report_exception", null, 1);


        // Open failures are only logged, so the helper is still built and later
        // getReadableDatabase or getWritableDatabase calls open the database afresh.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if(db!= null){
                db.enableWriteAheadLogging();
            }
        } catch (SQLiteException e) {
            Logger.e("DatabaseHelper", "connot open a writableDatabase " + e.getMessage());
        } catch (IllegalStateException e) {
            Logger.e("DatabaseHelper", "the database is not open " + e.getMessage());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // IF NOT EXISTS stops this failing when the table already exists; level, logger and
            // message are NOT NULL, so inserts lacking them fail.
            PlutoSqliteInstrumentation.execSQL(db,"CREATE TABLE IF NOT EXISTS " + "table_report_exception" + " ( " + "_id integer" +
                    " primary key autoincrement, " + "trace_id text, " + "error_code text, " + "error_stack " +
                    "text, " + "extras " + "blob, " + "level " + "text not null, "
                    + "logger text not null, " + "message text not null, " + "timestamp integer);");

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long countRecords() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            // Only SQLiteFullException is caught around the query; other query errors propagate to
            // the caller.
            cursor = PlutoSqliteInstrumentation.query(db,"table_report_exception", new String[]{"count(*)"},
                    null, null, null, null, null);
        } catch (SQLiteFullException e) {
            Logger.w("DatabaseHelper", "设备剩余存储空间不足，无法存储异常信息，建议清理。catch SQLiteFullException : " +
                    e.getMessage());
        }
        // Stays 0 when the query failed or returned no row.
        long count = 0;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getLong(0);
                    Log.i("DatabaseHelper", "count = " + count);
                }
            } catch (Exception e) {
                Log.w("DatabaseHelper", e.getMessage());
            } finally {
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }
        }

        return count;
    }

    public static boolean hasFatalRecords(@NonNull Context context) {
        ExceptionDatabase database = ExceptionDatabase.getInstance(context);
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Matches the stored level text "fatal" exactly; the cursor is still closed by finally
            // when true is returned early.
            cursor = PlutoSqliteInstrumentation.query(db, "table_report_exception", new String[]{"count(*)"},
                    "level = ?"
                    , new String[]{ExcLevel.FATAL.toString().trim()}, null, null, null, null);
        } catch (SQLiteFullException e) {
            Logger.w("DatabaseHelper", "设备剩余存储空间不足，无法存储异常信息，建议清理。catch SQLiteFullException : " +
                    e.getMessage());
        }
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    long count = cursor.getLong(0);
                    if (count > 0) {
                        Log.i("DatabaseHelper", "距离上次上报时间超过1小时，并且有致命错误，应该上传");
                        return true;
                    }
                }
            } catch (Exception e) {
                Log.w("DatabaseHelper", e.getMessage());
            } finally {
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }
        }
        return false;
    }
}
