/*
 * Stores business-context entries in a local SQLite table, one row per (id, key) pair holding a
 * string value and an integer flag. Each public operation fetches the shared database handle
 * through getSQLiteDataBase, runs a single statement through the PlutoSqliteInstrumentation
 * wrappers, and calls closeSQLiteDatabase in its finally block. Any exception is logged as a
 * warning and turned into false, null, or the DEFAULT flag, so callers never see it thrown. The db
 * field and the open counter are shared by every call. close() is the only step that closes the
 * helper.
 */
package com.nd.smartcan.commons.util.dataRelay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;
import com.nd.smartcan.commons.util.logger.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 基于数据库的业务上下文信息存储
 *
 */
public class DbBizContextStorage implements IBizContextStorage {
    private static final String TAG = DbBizContextStorage.class.getSimpleName();

    private Semaphore semaphoreTransaction = new Semaphore(1);
    /**
     * Counts the calls that are currently between getSQLiteDataBase and closeSQLiteDatabase.
     * getSQLiteDataBase uses it to decide when to fetch the database from the helper again.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    private final static String ID = "_id";
    private final static String VALUE = "_value";
    private final static String KEY = "_key";// 标记为key
    private final static String FLAG = "_flag";// 标记为flag

    private final DbHelper mDbHelper;
    private static final String BIZCONTEXT_TABLE = "maf_bizcontext_table";
    /**
     * Cached handle that every operation reassigns and then reuses.
     */
    private SQLiteDatabase db;

    public DbBizContextStorage(Context context) {
        mDbHelper = new DbHelper(context);
    }

    @Override
    public boolean insert(String id, String key, String value, int flag) {
        try {
            db = getSQLiteDataBase();
            ContentValues values = new ContentValues();
            values.put(ID, id);
            values.put(KEY, key);
            values.put(VALUE, value);
            values.put(FLAG, flag);
            // CONFLICT_REPLACE makes this an upsert on the (id, key) primary key. For example,
            // inserting ("a","k","v2",1) over an existing ("a","k","v1",0) leaves one row holding
            // v2 and flag 1.
            PlutoSqliteInstrumentation.insertWithOnConflict(db, BIZCONTEXT_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            return true;
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            return false;
        } finally {
            closeSQLiteDatabase();
        }
    }

    @Override
    public boolean updateFlag(String id, String key, int flag) {
        try {
            db = getSQLiteDataBase();
            ContentValues values = new ContentValues();
            values.put(FLAG, flag);
            // The result is true even when no row matches; only an exception produces false.
            PlutoSqliteInstrumentation.update(db, BIZCONTEXT_TABLE, values, ID + "=? and " + KEY + "=?", new String[] { id, key });
            return true;
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            return false;
        } finally {
            closeSQLiteDatabase();
        }
    }

    @Override
    public boolean delete(String id, String key) {
        try {
            db = getSQLiteDataBase();
            // Deleting a pair that is not stored still returns true.
            PlutoSqliteInstrumentation.delete(db, BIZCONTEXT_TABLE, ID + "=? and " + KEY + "=?", new String[] { id, key });
            return true;
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            return false;
        } finally {
            closeSQLiteDatabase();
        }
    }

    @Override
    public String getValue(String id, String key) {
        String sql = "select " + VALUE + " from " + BIZCONTEXT_TABLE + " WHERE " + ID + "=?"
                + " and " + KEY + "=?";
        Cursor cursor = null;
        try {
            db = getSQLiteDataBase();

            cursor = PlutoSqliteInstrumentation.rawQuery(db, sql, new String[] { id, key });

            // The finally block still runs for this early return, so the counter is decremented.
            if (cursor == null) {
                return null;
            }

            // Only the first row is read; the composite primary key allows at most one row per
            // (id, key).
            cursor.moveToFirst();
            return cursor.getString(0);
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }
            closeSQLiteDatabase();
        }
        return null;
    }

    @Override
    public Map<String, String> getValue(String id, int flag) {
        String sql = "select " + FLAG + "," + KEY + "," + VALUE + " from " + BIZCONTEXT_TABLE
                + " WHERE " + ID + "=?";
        Cursor cursor = null;
        try {
            db = getSQLiteDataBase();

            cursor = PlutoSqliteInstrumentation.rawQuery(db, sql, new String[] { id });

            // Both "no rows for this id" and "no row passes the flag test" end in the null return
            // below, never in an empty map.
            if (cursor != null && cursor.getCount() > 0) {
                Map<String, String> map = new HashMap<String, String>();
                while (cursor.moveToNext()) {
                    int curFlag = cursor.getInt(0);
                    // A row is kept only when BizUtils.getAndFlag accepts its stored flag against
                    // the requested one.
                    if (BizUtils.getAndFlag(curFlag, flag)) {
                        String key = cursor.getString(1);
                        String value = cursor.getString(2);
                        // Keys are unique within one id, so no entry overwrites another.
                        map.put(key, value);
                    }
                }
                if (!map.isEmpty()) {
                    return map;
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }
            closeSQLiteDatabase();
        }
        return null;
    }

    @Override
    public int getFlag(String id, String key) {
        String sql = "select " + FLAG + " from " + BIZCONTEXT_TABLE + " WHERE " + ID + "=?"
                + " and " + KEY + "=?";
        Cursor cursor = null;
        try {
            db = getSQLiteDataBase();

            cursor = PlutoSqliteInstrumentation.rawQuery(db, sql, new String[] { id, key });
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }
            closeSQLiteDatabase();
        }
        // A missing row and a failed query both yield the DEFAULT flag, so callers cannot tell
        // them apart.
        return BizConstant.BizFlag.DEFAULT.getFlagValue();
    }

    @Override
    public IBizContext getBizContext(String id) {
        // Counts the rows for this id; a context is returned only when at least one key is stored,
        // otherwise null.
        String sql = "select count(*) from " + BIZCONTEXT_TABLE + " WHERE " + ID + "=?";
        Cursor cursor = null;
        try {
            db = getSQLiteDataBase();

            cursor = PlutoSqliteInstrumentation.rawQuery(db, sql, new String[] { id });
            if (cursor != null && cursor.moveToFirst()) {

                int result = cursor.getInt(0);
                if (result > 0) {
                    // The context is given this storage, so its reads and writes go back through
                    // these methods.
                    return new BizContext(this, id);
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }
            closeSQLiteDatabase();
        }
        return null;
    }

    @Override
    public void close() {
        // This is the only place the database is closed; closeSQLiteDatabase just lowers the
        // counter.
        mDbHelper.close();
    }

    private class DbHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "maf_bizcontext.db";
        private static final int DB_VERSION = 1;

        public DbHelper(Context context) {
            // Using the application context keeps the helper from holding a shorter-lived context.
            super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The composite primary key (_id, _key) is what insert's replace and the single-row
            // reads depend on.
            PlutoSqliteInstrumentation.execSQL(db, "create table " + BIZCONTEXT_TABLE + "("
                    + ID + " varchar,"// ID标记为varchar
                    + KEY + " varchar,"// KEY标记为varchar
                    + VALUE + " varchar,"// VALUE标记为varchar
                    + FLAG + " integer ," // FLAG标记为integer
                    + "PRIMARY KEY(" + ID + "," + KEY + "))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A version change discards every stored row before the table is recreated.
            PlutoSqliteInstrumentation.execSQL(db, "drop table " + BIZCONTEXT_TABLE);
            onCreate(db);
        }
    }

    private SQLiteDatabase getSQLiteDataBase() {
        // The database is fetched from the helper when this is the first active use or no handle
        // is cached; otherwise the cached handle is reused. For example, a counter going from 0 to
        // 1 fetches, while one going from 1 to 2 reuses.
        if (mOpenCounter.incrementAndGet() == 1 || db == null) {
            // Opening new database
            db = mDbHelper.getWritableDatabase();
        }
        return db;
    }

    private void closeSQLiteDatabase() {
        // The handle stays cached and open; only the count drops.
        mOpenCounter.decrementAndGet();
    }

}
