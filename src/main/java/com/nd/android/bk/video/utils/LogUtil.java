package com.nd.android.bk.video.utils;

import android.util.Log;

/**
 * Logging of the video module, under one switch.
 */
public class LogUtil {

    public static boolean enabled = true;

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }
}
