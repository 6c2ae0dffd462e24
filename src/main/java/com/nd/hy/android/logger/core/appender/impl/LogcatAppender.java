/*
 * Sends each log message to Android's logcat at the priority that matches its level, tagged with
 * the message's namespace.
 */
package com.nd.hy.android.logger.core.appender.impl;

import android.util.Log;

import com.nd.hy.android.logger.core.LogMessage;
import com.nd.hy.android.logger.core.appender.Appender;

/**
 * Writes to logcat, tagged with the logger's namespace.
 */
public class LogcatAppender extends Appender {

    @Override
    public void append(LogMessage record, String formattedMessage) {
        // A null or empty namespace falls back to the fixed tag "HyLog", so every line still gets
        // a tag.
        String tag = record.getNamespace() == null || record.getNamespace().isEmpty() ? "HyLog" : record.getNamespace();
        switch (record.getLevel()) {
            case VERBOSE:
                Log.v(tag, formattedMessage);
                break;
            case DEBUG:
                Log.d(tag, formattedMessage);
                break;
            case INFO:
                Log.i(tag, formattedMessage);
                break;
            case WARN:
                Log.w(tag, formattedMessage);
                break;
            // ERROR and any level not listed above are written at error priority.
            default:
                Log.e(tag, formattedMessage);
        }
    }
}
