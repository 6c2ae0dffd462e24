/*
 * Collects device and app facts through static methods: OS release, SDK level, version code and
 * name, app label, package name, release channel, Wi-Fi state and storage totals. Most string
 * getters cache their result in a static field and treat an empty string as "not yet loaded", so a
 * lookup that yields "" is tried again on the next call. The two version getters share
 * getPackageInfo, and the storage methods add root-directory and external-storage figures from
 * StorageUtils.
 */
package com.nd.apm.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.torsavio.smartbaseutils.utils.ChannelUtils;
import com.torsavio.smartbaseutils.utils.StorageUtils;

public class AppInfo2 {

    /**
     * Each cache field starts as "" and is filled on the first call that produces a non-empty
     * value; nothing resets it.
     */
    private static String osRelease = "";
    private static String versionCode = "";
    private static String versionName = "";
    private static String sdkVersion = "";
    private static String appName = "";
    private static String packageName = "";
    private static String channel = "";

    /**
     * Taken from the first non-null context passed to isWifiConnected and reused afterwards.
     */
    private static ConnectivityManager connectivityManager;

    /**
     * Returns true only when there is an active network and its type is Wi-Fi; a null context, a
     * missing service or no active network all give false.
     */
    public static boolean isWifiConnected(Context context) {
        if (context == null) return false;

        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            return false;
        }
        return activeNetInfo.getType() == (ConnectivityManager.TYPE_WIFI);
    }

    /**
     * 通过查看{@link Build.VERSION#RELEASE}确定操作系统的版本信息
     */
    public static String getOsVersion() {
        if (TextUtils.isEmpty(osRelease)) {
            osRelease = Build.VERSION.RELEASE;
        }
        return osRelease;
    }

    /**
     * 获取应用的VersionCode
     *
     * @param mContext 上下文,匹配主包名
     * @return 返回VersionCode
     */
    public static String getVersionCode(Context mContext) {
        // On NameNotFoundException the field stays empty, so this call returns "" and the next
        // call tries again; a null context instead caches "-1" because getPackageInfo returns
        // null.
        if (TextUtils.isEmpty(versionCode)) {
            try {
                PackageInfo packageInfo = getPackageInfo(mContext);
                versionCode = packageInfo != null ? String.valueOf(packageInfo.versionCode) : "-1";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    /**
     * 获取应用的VersionName
     *
     * @param mContext 上下文,匹配主包名
     * @return 返回VersionName
     */
    public static String getVersionName(Context mContext) {
        if (TextUtils.isEmpty(versionName)) {
            try {
                PackageInfo packageInfo = getPackageInfo(mContext);
                // If versionName itself is null, String.valueOf yields the text "null", which is
                // cached because it is not empty.
                versionName = packageInfo != null ? String.valueOf(packageInfo.versionName) : "unknown";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }

    public static String getSdkVersion() {
        if (TextUtils.isEmpty(sdkVersion)) {
            // For example, SDK_INT 28 is cached as "28".
            sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
        }
        return sdkVersion;
    }

    /** 应用程序的应用名标签  */
    public static String getAppName(@NonNull Context context) throws PackageManager.NameNotFoundException {
        // A null context returns "" without touching the cache; a lookup failure is thrown to the
        // caller rather than caught.
        if (context == null) return "";
        if (TextUtils.isEmpty(appName)) {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            appName = appInfo != null ? (String) packageManager.getApplicationLabel(appInfo) : "";
        }
        return appName;
    }

    /** 应用程序的包名标签  */
    public static String getPackageName(@NonNull Context context) {
        // A null context or empty package name stores "", which leaves the cache empty so a later
        // call with a valid context still fills it.
        if (TextUtils.isEmpty(packageName)) {
            if (context != null) {
                if (TextUtils.isEmpty(context.getPackageName())) {
                    packageName = "";
                } else
                    packageName = context.getPackageName();
            } else {
                packageName = "";
            }
        }
        return packageName;
    }


    /** 根据context获取PackageInfo */
    private static PackageInfo getPackageInfo(@NonNull Context context) throws PackageManager.NameNotFoundException {
        if (context == null) return null;
        PackageManager packageManager = context.getPackageManager();
        return packageManager.getPackageInfo(context.getPackageName(), 0);
    }

    /** 发布渠道 */
    public static String getChannel(@NonNull Context context) {
        if (TextUtils.isEmpty(channel)) {
            // The false argument is passed unchanged to ChannelUtils.getChannel; an empty result
            // is not cached and is requested again next time.
            channel = ChannelUtils.getChannel( context,false );
        }
        return channel;
    }

    /** 系统总存储空间 */
    public static long getTotalStorageSize() {
        // Adds the size of the system root directory to that of the external storage directory, in
        // whatever unit StorageUtils.getTotalSize reports.
        long sdTotal = StorageUtils.getTotalSize(Environment.getRootDirectory().getAbsolutePath());
        long innerTotal = StorageUtils.getTotalSize(Environment.getExternalStorageDirectory().getAbsolutePath());
        return sdTotal + innerTotal;
    }

    /** 系统剩余存储空间 */
    public static long getAvailableStorageSize() {
        long availableTotal = StorageUtils.getAvailableSize(Environment.getRootDirectory().getAbsolutePath());
        long availableTotalInner = StorageUtils.getAvailableSize(Environment.getExternalStorageDirectory().getAbsolutePath());
        return availableTotal + availableTotalInner;
    }


}
