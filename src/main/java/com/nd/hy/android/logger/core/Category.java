/*
 * Holds one logging category: its name, an optional parent, a minimum level, the configured
 * appender names and whether messages continue to the parent. resolveAppenders turns the names
 * into Appender instances from AppenderRegistry and caches them. CategoryLogger reads that cache
 * through getAppenders for each message, so resolution must happen first.
 */
package com.nd.hy.android.logger.core;

import com.nd.hy.android.logger.core.appender.Appender;
import com.nd.hy.android.logger.core.appender.AppenderRegistry;
import com.nd.hy.android.logger.core.internal.InternalLogger;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Category {
    private String name;

    private Category parent;

    private Level level = Level.VERBOSE;

    private String[] appenderNames;

    private Map<String, Appender> appenders;

    /**
     * LoggerFactory.getLogger overwrites this from CategoryRegistry's prefix flags each time it
     * returns a logger for this category.
     */
    private boolean inherit;

    public Category() {
        super();
        appenders = new ConcurrentHashMap<>();
        inherit = true;
    }

    /**
     * The first non-empty result is cached, so later changes to appenderNames have no effect;
     * until something resolves, each call repeats the lookups. Entries are keyed by the appender's
     * own name, so two names that resolve to the same appender leave one entry.
     */
    public synchronized Map<String, Appender> resolveAppenders() {
        if (!appenders.isEmpty()) {
            return appenders;
        }

        appenders.clear();
        if (appenderNames == null) {
            return appenders;
        }

        for (String name : appenderNames) {
            Appender appender = AppenderRegistry.getAppender(name);
            if (appender == null) {
                InternalLogger.error("Cannot find appender " + name);
                continue;
            }

            appenders.put(appender.getName(), appender);
        }

        return appenders;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Category getParent() {
        return parent;
    }

    public void setParent(Category parent) {
        this.parent = parent;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void setAppenderNames(String[] appenderNames) {
        this.appenderNames = appenderNames;
    }

    public boolean isInherit() {
        return inherit;
    }

    public void setInherit(boolean inherit) {
        this.inherit = inherit;
    }

    /**
     * Returns the live cached map, which stays empty until resolveAppenders has found an appender.
     */
    public Map<String, Appender> getAppenders() {
        return appenders;
    }

    @Override
    public String toString() {
        return "Category [name=" + name + ", parent=" + parent + ", level=" + level + ", appenders="
                + Arrays.toString(appenderNames) + ", inherit=" + inherit + "]";
    }

}
