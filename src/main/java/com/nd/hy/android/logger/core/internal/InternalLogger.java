/*
 * Reports the logger's own failures directly through android.util.Log under one fixed tag, so they
 * never pass back through the appenders.
 */
package com.nd.hy.android.logger.core.internal;

import android.util.Log;

/**
 * The logger's own diagnostics, written straight to logcat.
 */
public final class InternalLogger {
    private static final String TAG = "HyLogger";

    private InternalLogger() {
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
