/*
 * Reads screen and app facts from a Context: pixel size, whether the screen counts as a tablet,
 * status bar height, version name and launcher label. Each method asks the system again on every
 * call, and nothing is cached.
 */
package com.nd.hy.android.commons.util.agent;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * 屏幕与设备信息
 */
public final class DeviceScreenUtils {

    private DeviceScreenUtils() {
    }

    /**
     * @return {宽, 高}（像素）
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Index 0 holds the width and index 1 the height.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 屏幕尺寸类别为 large 及以上时视为平板
     */
    public static boolean isPad(Context context) {
        // The mask keeps only the size bits of screenLayout. The size constants rise from small to
        // xlarge, so the >= test also accepts xlarge.
        int layout = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return layout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own "android" dimension by name. An id of 0 means it was not
        // found, so the method gives 0 instead of throwing.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name gives an empty string, not null.
            return "";
        }
    }

    /** The application's label as the launcher shows it. */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
