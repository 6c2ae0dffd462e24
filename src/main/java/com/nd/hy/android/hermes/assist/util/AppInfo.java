package com.nd.hy.android.hermes.assist.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** This app's package name and version name. */
public class AppInfo {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** The version name, "" when it cannot be read. */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
