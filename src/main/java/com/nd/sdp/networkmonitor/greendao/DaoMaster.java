/*
 * Sets up the greenDAO schema at version 3 with one table handled by NetworkMonitorCellDao: the
 * constructor registers that DAO, newSession hands the registered configs to a DaoSession, and the
 * nested helpers create the table on a new database and migrate older ones.
 */
package com.nd.sdp.networkmonitor.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * The constructor and OpenHelper pass the literal 3 instead of this constant, so a schema
     * change has to update all of them together.
     */
    public static final int SCHEMA_VERSION = 3;

    public static void createAllTables(Database db, boolean ifNotExists) {
        NetworkMonitorCellDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        NetworkMonitorCellDao.dropTable(db, ifExists);
    }

    /**
     * Each call builds a new DevOpenHelper, writable database and DaoMaster.
     */
    public static DaoSession newDevSession(Context context, String name) {
        Database db = (new DaoMaster.DevOpenHelper(context, name)).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, 3);
        this.registerDaoClass(NetworkMonitorCellDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The Session identity scope caches entities loaded by this session and reuses them by
        // key.
        return new DaoSession(this.db, IdentityScopeType.Session, this.daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(this.db, type, this.daoConfigMap);
    }

    public static class DevOpenHelper extends DaoMaster.OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");

            // 从版本2升级到3只需新增OPEN_IP列，其他情况重建所有表
            if (oldVersion == 2 && newVersion == 3) {
                NetworkMonitorCellDao.addColumn(db, "OPEN_IP", "TEXT");
            } else {
                // Any other version pair, such as 1 to 3, drops the table and recreates it, so its
                // stored rows are lost.
                DaoMaster.dropAllTables(db, true);
                this.onCreate(db);
            }
        }
    }

    public abstract static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, 3);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, 3);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 3");
            // onCreate runs on a new database and after onUpgrade drops the table, so the table
            // never exists here and ifNotExists can be false.
            DaoMaster.createAllTables(db, false);
        }
    }
}
