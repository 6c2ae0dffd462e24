/*
 * Forwards every call unchanged to android.util.Log under the caller's tag, so no level is
 * filtered out.
 */
package com.nd.smartcan.commons.util.logger;

import android.util.Log;

/** Every level to logcat. */
public class LoggerStrategyDefault implements ILoggerStrategy {
    @Override
    public void v(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" instead of passing null on to
        // Log.
        Log.v(tag, String.valueOf(msg));
    }

    @Override
    public void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    @Override
    public void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    @Override
    public void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    @Override
    public void write(int type, String tag, String msg) {
        // type is a Log priority such as Log.DEBUG, and println logs at that level.
        Log.println(type, tag, String.valueOf(msg));
    }
}
