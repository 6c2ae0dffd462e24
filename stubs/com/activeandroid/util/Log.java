// Stand-in for ActiveAndroid's util.Log (library not served by any registry): tagged android logging.
package com.activeandroid.util;

/**
 * This stub always logs, unlike ActiveAndroid's Log, which writes only after setEnabled(true) and
 * otherwise returns 0.
 */
public final class Log {

    private static final String TAG = "ActiveAndroid";

    private Log() {
    }

    public static int v(String msg) {
        return android.util.Log.v(TAG, String.valueOf(msg));
    }

    public static int d(String msg) {
        return android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static int i(String msg) {
        return android.util.Log.i(TAG, String.valueOf(msg));
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, String.valueOf(msg));
    }

    public static int w(String msg) {
        return android.util.Log.w(TAG, String.valueOf(msg));
    }

    public static int w(String msg, Throwable tr) {
        return android.util.Log.w(TAG, msg, tr);
    }

    public static int e(String msg) {
        return android.util.Log.e(TAG, String.valueOf(msg));
    }

    public static int e(String msg, Throwable tr) {
        return android.util.Log.e(TAG, msg, tr);
    }
}
