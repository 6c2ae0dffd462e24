/*
 * Resolves the app key from an argument or from manifest meta-data, and keeps package name, label
 * and version in statics that loadAppInfo fills. The getters return null, and the version code is
 * 0, until loadAppInfo has run. Lookup failures are swallowed, so callers get null instead of an
 * exception.
 */
package com.nd.cloudatlas.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * The app's key, package, name and version, read once at init.
 */
public class AppInfo2 {
    /** Manifest meta-data that holds the app key when init gets none. */
    public static final String META_APP_KEY = "CLOUD_ATLAS_APP_KEY";

    private static String packageName;
    private static String appName;
    private static String versionName;
    private static int versionCode;

    /**
     * The given key, else the manifest meta-data value, else null.
     */
    public static String readAppKey(Context context, String appKey) {
        if (!TextUtils.isEmpty(appKey)) {
            return appKey;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Uses get rather than getString, so a meta-data value that the manifest stores as a
            // number is still returned, as its String.valueOf text.
            if (info.metaData != null && info.metaData.get(META_APP_KEY) != null) {
                return String.valueOf(info.metaData.get(META_APP_KEY));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }

    public static void loadAppInfo(Context context) {
        packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        appName = String.valueOf(context.getApplicationInfo().loadLabel(pm));
        try {
            // If the package lookup fails, versionName and versionCode keep their earlier values,
            // which are null and 0 on a first call.
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    public static String getPackageName() {
        return packageName;
    }

    public static String getAppName() {
        return appName;
    }

    public static String getVersionName() {
        return versionName;
    }

    /** "versionName(versionCode)". */
    public static String getAppVersion() {
        // Before loadAppInfo, or after a failed first lookup, this gives "null(0)"; e.g. version
        // 2.1 with code 21 gives "2.1(21)".
        return versionName + "(" + versionCode + ")";
    }
}
