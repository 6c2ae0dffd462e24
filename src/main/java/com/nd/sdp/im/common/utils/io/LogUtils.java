/*
 * Logs the current call stack at warning level by creating an exception only to read its stack
 * trace, one frame per line.
 */
package com.nd.sdp.im.common.utils.io;

import android.util.Log;

public class LogUtils {

    public static void printInvokeStack() {
        printInvokeStack("devuser", 0);
    }

    public static void printInvokeStack(String tag, int count) {
        final String split = "\n";
        StringBuilder logString = new StringBuilder("");
        Exception exception = new Exception("hhhhhhhhhhhhhhhhhhh");
        // Frame 0 is this method itself, so the logged frames start here rather than at the
        // caller.
        StackTraceElement[] stes = exception.getStackTrace();
        int foreCount;
        // A count of zero or less logs every frame, and a larger count is clamped to the stack
        // depth: with 10 frames, count 20 logs 10.
        if (count <= 0) {
            foreCount = stes.length;
        } else {
            if (stes.length < count) {
                foreCount = stes.length;
            } else {
                foreCount = count;
            }
        }
        for (int i = 0; i < foreCount; i++) {
            logString.append(" " + stes[i] + "" + split);
        }
        Log.w(tag, logString.toString());
    }
}
