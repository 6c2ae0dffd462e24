/*
 * Keeps one process-wide SQLiteOpenHelper for the database file named after a user id. init must
 * run before getInstance, which throws otherwise, and a later init closes the previous helper and
 * replaces it. The helper runs the config's create statements when the file is new. The getters
 * all return the helper's database, opened on first use.
 */
package cn.xiaoneng.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens and keeps the one chat database of the signed-in user. init replaces the previous user's
 * database; the connection is opened again on demand after closeDatabase.
 */
public class DatabaseManager {

    private static DatabaseManager instance;

    private final SQLiteOpenHelper helper;

    private DatabaseManager(final DatabaseConfig config) {
        this.helper = new SQLiteOpenHelper(config.context, DatabaseConfig.databaseName(config.uid), null, config.version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                if (config.createSql != null) {
                    for (String sql : config.createSql) {
                        db.execSQL(sql);
                    }
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // An upgrade drops nothing; it re-runs the same create statements on the existing
                // file.
                onCreate(db);
            }
        };
    }

    /**
     * Synchronized with getInstance, so a caller never gets a helper that init has already closed
     * and replaced.
     */
    public static synchronized void init(DatabaseConfig config) {
        if (instance != null) {
            instance.close();
        }
        instance = new DatabaseManager(config);
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DatabaseManager.init was not called");
        }
        return instance;
    }

    /**
     * Only checks that the file is there, without opening it, so it works before init.
     */
    public static boolean databaseExists(Context context, String uid) {
        return context.getDatabasePath(DatabaseConfig.databaseName(uid)).exists();
    }

    public SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    public void closeDatabase() {
        // After closing, the next getter call opens the database again.
        helper.close();
    }

    public void close() {
        helper.close();
    }
}
