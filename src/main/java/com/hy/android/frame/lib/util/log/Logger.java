/*
 * Provides static wrappers over android.util.Log. Methods given a source object tag with its
 * simple class name, the rest use the fixed tag. Throwables are logged as full stack-trace text.
 */
package com.hy.android.frame.lib.util.log;

import android.util.Log;

/**
 * The frame's static debug/error logger (android.util.Log, tag "HyLogger" or the caller's class).
 */
public class Logger {

    private static final String TAG = "HyLogger";

    /**
     * Protected so that Logger2 can subclass it.
     */
    protected Logger() {
    }

    private static String tag(Object source) {
        return source == null ? TAG : source.getClass().getSimpleName();
    }

    public static void debug(Object source, String msg) {
        // A null message is logged as the text "null".
        Log.d(tag(source), String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(Object source, String msg) {
        Log.i(tag(source), String.valueOf(msg));
    }

    public static void error(Throwable e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }

    /**
     * Warn level, unlike error and logError, which log at error level.
     */
    public static void log(Throwable e) {
        Log.w(TAG, Log.getStackTraceString(e));
    }

    public static void logError(Throwable e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }
}
