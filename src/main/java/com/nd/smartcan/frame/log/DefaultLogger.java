/*
 * ILogger that sends each level straight to android.util.Log, with trace mapped to verbose;
 * ConfigureLog4J uses it as its logger until another is set.
 */
package com.nd.smartcan.frame.log;

import android.util.Log;

@Deprecated
public class DefaultLogger implements ILogger {

    @Override
    public void trace(String tag, String message) {
        Log.v(tag, message);
    }

    @Override
    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public void info(String tag, String message) {
        Log.i(tag, message);
    }

    @Override
    public void warn(String tag, String message) {
        Log.w(tag, message);
    }

    @Override
    public void error(String tag, String message) {
        Log.e(tag, message);
    }

}
