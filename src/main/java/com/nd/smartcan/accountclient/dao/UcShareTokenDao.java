/*
 * Reads the current user from another app that runs under this app's shared Linux user id. It
 * lists the packages for that uid and skips its own package. For each remaining package it opens
 * that package's UcAccount.db read-only and returns the first user CurrentUserDaoLocalImpl finds
 * there. delete and save do nothing, so this DAO is a read-only source.
 */
package com.nd.smartcan.accountclient.dao;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nd.smartcan.accountclient.UCOCurrentUser;
import com.nd.smartcan.commons.util.database.ISQLiteDb;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.io.File;

/**
 * 共用的userid
 */
public class UcShareTokenDao implements CurrentUserDao {
    private static final String TAG = "UcShareTokenDao";

    private static String[] getPackageBySharedUserId(Context context) throws PackageManager.NameNotFoundException {
        // Looks up this app's uid; getPackagesForUid returns every package that shares it.
        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
        String[] packageName = context.getPackageManager().getPackagesForUid(ai.uid);
        return packageName;
    }

    private ISQLiteDb getDb(Context context, String packageName) throws PackageManager.NameNotFoundException {
        // A package context for the other app is used only to resolve the path of its
        // UcAccount.db.
        Context contentx = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
        File file = contentx.getDatabasePath("UcAccount.db");
        // Opened read-only; the corruption handler only logs.
        SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY, new DatabaseErrorHandler() {
            @Override
            public void onCorruption(SQLiteDatabase sqLiteDatabase) {
                Logger.e(TAG, "database error");
            }
        });
        ISQLiteDb uidb = new UcSQLiteDbImp(sqLiteDatabase);
        return uidb;
    }

    @Override
    public UCOCurrentUser get() {
        UCOCurrentUser ret = null;
        try {
            String[] thispackageNames = getPackageBySharedUserId(AppContextUtils.getContext());
            // A null or empty package list leaves ret null.
            if (null != thispackageNames && thispackageNames.length >= 1) {
                for (String tem : thispackageNames) {
                    if (TextUtils.equals(AppContextUtils.getContext().getPackageName(), tem)) {//过滤本包
                        continue;
                    }
                    // The first non-null user wins. Any exception ends the whole search, is
                    // logged, and null is returned, since ret is only non-null right before the
                    // break.
                    ret = CurrentUserDaoLocalImpl.get(getDb(AppContextUtils.getContext(), tem));
                    if (null != ret) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, "get:" + e.getMessage());
        }
        return ret;
    }

    @Override
    public void delete(long pid) {

    }

    @Override
    public void save(UCOCurrentUser uco) {

    }
}
