/*
 * Static lookups of the network type, app version, device model, default language and app label.
 * Each method that takes a context returns a fixed fallback for a null context. The two version
 * methods share packageInfo, which turns any package-manager failure into null.
 */
package com.nd.smartcan.commons.util.system;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Locale;

/** Facts about the device, the network and the app. */
public final class SystemInfoUtil {

    private SystemInfoUtil() {
    }

    /** "WIFI", "MOBILE", ... or "UNKNOWN" when there is no active network. */
    public static String getNetworkTypeName(Context context) {
        if (context == null) {
            return "UNKNOWN";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected also reports UNKNOWN.
        if (info == null || !info.isConnected()) {
            return "UNKNOWN";
        }
        return info.getTypeName();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // Gives empty text when the package info can't be read or has no versionName.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // Gives 0 when the package info can't be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDefaultLanguage() {
        Locale locale = Locale.getDefault();
        // Joins language and country with a hyphen, so zh and CN give "zh-CN"; a locale with no
        // country gives "en-" with a trailing hyphen.
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static String getAppName(Context context) {
        if (context == null) {
            return "";
        }
        ApplicationInfo ai = context.getApplicationInfo();
        CharSequence label = ai == null ? null : context.getPackageManager().getApplicationLabel(ai);
        // Falls back to the package name when there is no label.
        return label == null ? context.getPackageName() : label.toString();
    }

    private static PackageInfo packageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // Flag 0 asks for basic info only; any exception, including NameNotFoundException,
            // becomes null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
