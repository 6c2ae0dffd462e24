/*
 * Holds the configured appenders in a static concurrent map keyed by name; registering a name
 * again replaces the earlier appender.
 */
package com.nd.hy.android.logger.core.appender;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The configured appenders by name.
 */
public final class AppenderRegistry {
    private static final Map<String, Appender> APPENDERS = new ConcurrentHashMap<>();

    private AppenderRegistry() {
    }

    public static void register(Appender appender) {
        // ConcurrentHashMap accepts no null key, so an appender without a name throws here.
        APPENDERS.put(appender.getName(), appender);
    }

    public static Appender getAppender(String name) {
        // The null check matters because ConcurrentHashMap.get also throws on null.
        return name == null ? null : APPENDERS.get(name);
    }
}
