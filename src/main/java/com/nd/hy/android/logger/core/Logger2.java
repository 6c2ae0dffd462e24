/*
 * Base logger holding shared static state: the CategoryRegistry that LoggerFactory reads, and a
 * bootstrap that init configures before logging through the root logger. Subclasses implement only
 * the three-argument log.
 */
package com.nd.hy.android.logger.core;

import android.content.Context;

import com.nd.hy.android.logger.core.build.BuildChecker;

public abstract class Logger2 {
    public static CategoryRegistry config = new CategoryRegistry();
    public static AndroidLogBootstrap appenderManager;

    static {
        // appenderManager stays null when the build check fails, so init then does nothing.
        if (BuildChecker.isEnabled()) {
            appenderManager = new AndroidLogBootstrap();
        }
    }

    public static void init(Context context) {
        if (appenderManager == null) {
            return;
        }
        appenderManager.init(context);
        getRootLogger().info("Logger has initialized.");
    }

    public static Logger2 getLogger(String name) {
        return LoggerFactory.getLogger(name);
    }

    public static Logger2 getRootLogger() {
        return LoggerFactory.getRootLogger();
    }

    /**
     * The overloads nest so that info and debug reach log(level, message, null) three frames below
     * their caller, which CategoryLogger relies on to find the calling frame.
     */
    public void log(Level level, Object message) {
        log(level, message, null);
    }

    public abstract void log(Level level, Object message, Throwable throwable);

    public void info(Object message) {
        log(Level.INFO, message);
    }

    public void debug(Object message) {
        log(Level.DEBUG, message);
    }
}
