/*
 * Gives the app's version name and code from the package manager, and whether the active network
 * is Wi-Fi, through one eagerly created singleton. Both version getters go through packageInfo,
 * which turns a missing package into null, so they return "" or 0 instead of throwing.
 */
package com.torsavio.smartbaseutils.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The app's version from the package manager and whether the active network is Wi-Fi.
 */
public final class AppInfo2 {

    /**
     * Built when the class loads; the class has no fields, so this one instance can serve every
     * caller.
     */
    private static final AppInfo2 INSTANCE = new AppInfo2();

    private AppInfo2() {
    }

    public static AppInfo2 getInstance() {
        return INSTANCE;
    }

    public String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager or no active network counts as not Wi-Fi.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
