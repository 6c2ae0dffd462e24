/*
 * Writes exceptions and messages to the Android log under the tag ExceptionLogger; only debug uses
 * the caller's tag. The alias methods forward to log.
 */
package com.nd.hy.android.commons.util;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * 异常与调试信息日志
 */
public final class ExceptionLogger {

    private static final String TAG = "ExceptionLogger";

    private ExceptionLogger() {
    }

    public static void log(Throwable e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }

    public static void log(Throwable e, String message) {
        Log.e(TAG, message, e);
    }

    /**
     * 按格式输出一条信息；参数多于占位符时，多出的接在后面
     */
    public static void log(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    public static void logException(Throwable e) {
        log(e);
    }

    public static void logMessage(String format, Object... args) {
        log(format, args);
    }

    public static void report(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            // String.valueOf turns a null format into "null".
            return String.valueOf(format);
        }
        // If the format contains %, the result of String.format is used as is. Args are appended
        // with spaces only when there is no % or the format is rejected: ("id", 5) gives "id 5",
        // and ("id=%d", "x") gives "id=%d x".
        if (format != null && format.contains("%")) {
            try {
                return String.format(format, args);
            } catch (IllegalFormatException ignored) {
                // fall through
            }
        }
        StringBuilder sb = new StringBuilder(String.valueOf(format));
        for (Object a : args) {
            sb.append(' ').append(a);
        }
        return sb.toString();
    }
}
