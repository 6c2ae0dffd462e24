package cn.xiaoneng.database;

import android.content.Context;

/**
 * Where and how a per-user chat database is made: the user's id names the file, createSql makes its
 * tables and tableNames lists them.
 */
public class DatabaseConfig {

    public final Context context;

    public final String uid;

    public final int version;

    public final String[] createSql;

    public final String[] tableNames;

    public DatabaseConfig(Context context, String uid, int version, String[] createSql, String[] tableNames) {
        this.context = context;
        this.uid = uid;
        this.version = version;
        this.createSql = createSql;
        this.tableNames = tableNames;
    }

    /** The database file's name for a user. */
    public static String databaseName(String uid) {
        return "xn_" + uid + ".db";
    }
}
