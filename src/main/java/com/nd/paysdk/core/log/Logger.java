/*
 * Thin wrapper over android.util.Log with one fixed tag. Each method runs String.format only when
 * arguments are given, so a message without arguments is logged verbatim even if it contains
 * percent signs.
 */
package com.nd.paysdk.core.log;

import android.util.Log;

public class Logger {

    private static final String TAG = "";

    public static void d(String format, Object... params) {
        String message = (params == null || params.length <= 0) ? format : String.format(format, params);
        Log.d(TAG, message);
    }

    public static void e(String format, Object... params) {
        String message = (params == null || params.length <= 0) ? format : String.format(format, params);
        Log.e(TAG, message);
    }

    public static void e(Throwable throwable, String format, Object... params) {
        String message = (params == null || params.length <= 0) ? format : String.format(format, params);
        Log.e(TAG, message, throwable);
    }
}
