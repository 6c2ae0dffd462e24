/*
 * Drops verbose, debug and info messages and sends warnings and errors to logcat.
 */
package com.nd.smartcan.commons.util.logger;

import android.util.Log;

/** Release builds: only warnings and errors reach logcat. */
public class LoggerStrategyRelease implements ILoggerStrategy {
    @Override
    public void v(String tag, String msg) {
    }

    @Override
    public void d(String tag, String msg) {
    }

    @Override
    public void i(String tag, String msg) {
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
        // Log priorities run from VERBOSE 2 to ASSERT 7, with WARN at 5. Types 5, 6 and 7 pass and
        // DEBUG 3 is dropped, which matches the dedicated w and e methods.
        if (type >= Log.WARN) {
            Log.println(type, tag, String.valueOf(msg));
        }
    }
}
