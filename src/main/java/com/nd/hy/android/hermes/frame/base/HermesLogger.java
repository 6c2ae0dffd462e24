/*
 * Each constant writes to android.util.Log at its own priority under the Hermes tag, either a
 * message or a throwable's stack trace.
 */
package com.nd.hy.android.hermes.frame.base;

import android.util.Log;

/**
 * Hermes 框架日志：D 为调试级，E 为错误级
 */
public enum HermesLogger {

    D(Log.DEBUG), E(Log.ERROR);

    private static final String TAG = "Hermes";

    private final int priority;

    HermesLogger(int priority) {
        this.priority = priority;
    }

    public void print(String message) {
        Log.println(priority, TAG, String.valueOf(message));
    }

    public void print(Throwable throwable) {
        Log.println(priority, TAG, Log.getStackTraceString(throwable));
    }
}
