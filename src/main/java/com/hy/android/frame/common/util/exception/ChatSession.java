package com.hy.android.frame.common.util.exception;

import android.util.Log;

/**
 * Formats an exception for error reports.
 */
public final class ChatSession {

    private ChatSession() {
    }

    /** The stack trace text, cut to maxLength characters; "" for no exception. */
    public static String formatException(Throwable e, int maxLength) {
        if (e == null) {
            return "";
        }
        String text = Log.getStackTraceString(e);
        return text.length() > maxLength ? text.substring(0, maxLength) : text;
    }
}
