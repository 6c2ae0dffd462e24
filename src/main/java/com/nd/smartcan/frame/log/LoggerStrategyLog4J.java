/*
 * Adapter that lets the commons Logger facade write through an ILogger: the short-named strategy
 * calls (d, e, i, v, w) map onto debug, error, info, trace and warn, and write(level, ...) picks
 * one of them by android.util.Log level. The ILogger is fixed at construction; with the no-arg
 * constructor it stays null and every call is dropped silently. main is a standalone demo that
 * installs LoggerStrategyRelease instead of this class.
 */
package com.nd.smartcan.frame.log;

import android.util.Log;

import com.nd.smartcan.commons.util.logger.ILoggerStrategy;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.logger.LoggerStrategyRelease;

@Deprecated
public class LoggerStrategyLog4J implements ILoggerStrategy {
    /**
     * There is no setter, so the logger chosen at construction is kept for the object's whole
     * life.
     */
    private ILogger mLogger = null;

    public LoggerStrategyLog4J() {

    }

    public LoggerStrategyLog4J(ILogger logger) {
        this.mLogger = logger;
    }

    @Override
    public void d(String TAG, String message) {
        if (mLogger != null) {
            mLogger.debug(TAG, message);
        }
    }

    @Override
    public void e(String TAG, String message) {
        if (mLogger != null) {
            mLogger.error(TAG, message);
        }
    }

    @Override
    public void i(String TAG, String message) {
        if (mLogger != null) {
            mLogger.info(TAG, message);
        }
    }

    @Override
    public void v(String TAG, String message) {
        if (mLogger != null) {
            mLogger.trace(TAG, message);
        }
    }

    @Override
    public void w(String TAG, String message) {
        if (mLogger != null) {
            mLogger.warn(TAG, message);
        }
    }

    @Override
    public void write(int level, String tag, String msg) {
        // Levels outside the five matched ones, such as Log.ASSERT, fall to the default branch and
        // are written at verbose, i.e. through trace.
        switch (level) {
            case Log.VERBOSE:
                v(tag, msg);
                break;
            case Log.DEBUG:
                d(tag, msg);
                break;
            case Log.INFO:
                i(tag, msg);
                break;
            case Log.WARN:
                w(tag, msg);
                break;
            case Log.ERROR:
                e(tag, msg);
                break;
            default:
                v(tag, msg);
                break;
        }
    }

    /**
     * Installs the release strategy globally and logs two messages; it never creates a
     * LoggerStrategyLog4J.
     */
    public static void main(String[] args) {
        Logger.setStrategy(new LoggerStrategyRelease());
        Logger.i("scj", "This is debug scj info .");
        Logger.e("scj", "This is debug scj error.");
    }
}
