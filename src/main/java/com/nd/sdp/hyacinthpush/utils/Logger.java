/*
 * Writes verbose and error logs under one tag; String.valueOf turns a null message into the text
 * "null".
 */
package com.nd.sdp.hyacinthpush.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "HyacinthPush";

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
