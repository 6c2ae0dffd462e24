/*
 * Reads the app's label, version name and version code from PackageManager and caches each in a
 * static field, so a lookup repeats only until a usable value has been stored.
 */
package com.nd.android.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

public class AppUtils {
    private static String TAG = "AppUtils";
    private static int sVersionCode = -1;
    private static String sVersionName = "";
    private static String sAppName = "";

    /***
     * 获取应用名称
     */
    public static String getAppName(@NonNull Context context) {
        // A null context yields "" and leaves the cache untouched.
        if (context == null) {
            Log.e(TAG, "context 为空，无法获取应用名称");
            return "";
        }
        // An empty cache means either not yet read or a failed lookup, so a NameNotFoundException
        // leaves "" and the next call tries again.
        if (TextUtils.isEmpty(sAppName)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                sAppName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(), 0));
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "PackageManager.NameNotFoundException, e = " + e.getMessage());
            }
        }

        return sAppName;
    }

    /**
     * Used by both version getters; returns null for a null context or an unknown package, and
     * those getters then leave their cache unchanged.
     */
    private static PackageInfo getPackageInfo2(@NonNull Context context) {
        if (context == null) {
            Log.e(TAG, "context 为空，无法获取应用版本");
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo pinfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return pinfo;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "PackageManager.NameNotFoundException, e = " + e.getMessage());
            return null;
        }
    }

    /***
     * 获取应用版本名称
     */
    public static String getVersionName(@NonNull Context context) {
        // A null versionName also counts as empty, so it is fetched again on every call and
        // returned as null.
        if (TextUtils.isEmpty(sVersionName)) {
            PackageInfo pinfo = getPackageInfo2(context);
            if (pinfo != null) {
                sVersionName = pinfo.versionName;
            }
        }
        return sVersionName;
    }

    /***
     * 获取应用版本号
     */
    public static int getVersionCode(@NonNull Context context) {
        // Values up to 0 count as unread: the initial -1 is returned when the lookup fails, and a
        // real code of 0 is re-queried on every call.
        if (sVersionCode <= 0) {
            PackageInfo pinfo = getPackageInfo2(context);
            if (pinfo != null) {
                sVersionCode = pinfo.versionCode;
            }
        }
        return sVersionCode;
    }

}
