/*
 * Wraps android.util.Log under one fixed tag with one static switch; log is another name for
 * debug, and both error forms that take a throwable print its stack trace the same way.
 */
package com.nd.cloudatlas.log;

import android.util.Log;

/**
 * CloudAtlas log: debug and info lines only in debug mode; warnings and errors always.
 */
public class Logger2 {
    private static final String TAG = "CloudAtlas";
    /**
     * false until setDebugMode runs.
     */
    private static volatile boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void debug(String msg) {
        // String.valueOf turns a null message into the text null, so Log never receives null.
        if (debugMode) Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        if (debugMode) Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, String.valueOf(msg), e);
    }

    public static void exception(String msg, Throwable e) {
        Log.e(TAG, String.valueOf(msg), e);
    }
}
