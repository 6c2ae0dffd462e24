/*
 * Opens the monitor database lazily behind a process-wide singleton: getSession runs
 * checkDatabase, which on first success builds the helper, writable database, DaoMaster and one
 * DaoSession that every later caller shares.
 */
package com.nd.sdp.networkmonitor.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

public class GreenDaoManager {
    private final String DB_NAME = "networdk-monitor-db";

    private static GreenDaoManager mInstance;
    private DaoSession mDaoSession;
    private DaoMaster.DevOpenHelper mHelper = null;
    private DaoMaster mDaoMaster;
    private SQLiteDatabase db;

    public GreenDaoManager(){
    }

    public static GreenDaoManager getInstance() {
        if (mInstance == null) {
            synchronized (GreenDaoManager.class) {
                if (mInstance == null) {
                    mInstance = new GreenDaoManager();
                }
            }
        }
        return mInstance;
    }

    @Nullable
    public DaoSession getSession(Context context) throws Exception {
        checkDatabase(context);
        return mDaoSession;
    }

    /**
     * 检测数据库是否已经初始化
     * @param context 上下文
     */
    private synchronized void checkDatabase(Context context) throws Exception {
        // Initialisation runs only while both mHelper and db are null, so once mHelper is assigned
        // the block is skipped even if a later step failed, and getSession then returns null.
        if (mHelper == null && db == null) {
            try {
                mHelper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
                if(mHelper == null){
                    throw new Exception(DB_NAME +" DaoMaster.DevOpenHelper is null");
                }
                db = mHelper.getWritableDatabase();
                if(mHelper == null){
                    throw new Exception(DB_NAME +" SQLiteDatabase is null");
                }
                mDaoMaster = new DaoMaster(db);
                mDaoSession = mDaoMaster.newSession();

                if(mDaoSession == null){
                    throw new Exception(DB_NAME +" DaoSession is null");
                }
            } catch (Exception e) {
                // Any failure is rethrown as a plain Exception with a fixed message; the original
                // exception is not attached.
                throw new Exception("checkDatabase occur error...");
            }
        }
    }
}
