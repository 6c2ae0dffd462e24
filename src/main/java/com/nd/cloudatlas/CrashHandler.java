/*
 * Installs itself as the default uncaught-exception handler, reports each crash through
 * CloudAtlasImpl with code 2, then passes the exception on to the handler it replaced.
 */
package com.nd.cloudatlas;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static boolean includeStackTrace = false;

    private Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler() {
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // If a CrashHandler is already the default, this instance is not installed and keeps no
        // previous handler.
        if (!(defaultHandler instanceof CrashHandler)) {
            this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        CloudAtlasImpl.reportError(2, includeStackTrace ? e : null);
        if (previousHandler != null
                && previousHandler != Thread.getDefaultUncaughtExceptionHandler()) {
            previousHandler.uncaughtException(t, e);
        }
    }
}
