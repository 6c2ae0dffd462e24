/*
 * Creates loggers. Whether logging is on is decided once at class load from LoggerSwitch, and a
 * failing check turns it off. When it is off, getLogger returns a new NullLogger. When it is on,
 * getLogger finds the name's category, refreshes its inherit flag and resolves its appenders
 * before wrapping it. The root logger is built once without those steps.
 */
package com.nd.hy.android.logger.core;

import com.nd.hy.android.logger.core.config.LoggerSwitch;
import com.nd.hy.android.logger.core.internal.InternalLogger;

import java.util.Map;
import java.util.Map.Entry;

public final class LoggerFactory {

    static LoggerSwitch switchChecker = new LoggerSwitch();

    static volatile boolean enabled;

    static Logger2 rootLogger;

    static {
        try {
            enabled = switchChecker.isEnabled();
        } catch (Exception e) {
            InternalLogger.error(e.getMessage());
            enabled = false;
        }

        rootLogger = createRootLogger();
    }

    public static synchronized Logger2 getLogger(String name) {
        if (!enabled) {
            return new NullLogger();
        }

        CategoryRegistry config = Logger2.config;

        Category category = findCategory(config, name);
        // The flag is looked up by the category's own name and written onto the shared Category,
        // so every logger over that category sees the latest value; a category with a null name
        // gets false.
        category.setInherit(config.isInherit(category.getName()));
        category.resolveAppenders();

        return new CategoryLogger(category, name);
    }

    public static Logger2 getRootLogger() {
        return rootLogger;
    }

    private static Logger2 createRootLogger() {
        CategoryRegistry config = Logger2.config;
        return new CategoryLogger(config.getRootCategory(), "");
    }

    /**
     * Tries an exact name match first, then the longest matching prefix, then the root: with
     * categories "com.a" and "com.a.b", "com.a.b.C" maps to "com.a.b".
     */
    private static Category findCategory(CategoryRegistry config, String namespace) {
        Category category = config.getCategory(namespace);
        if (category == null) {
            category = findCategoryByPrefix(config, namespace);
        }

        if (category == null) {
            category = config.getRootCategory();
        }

        return category;
    }

    private static Category findCategoryByPrefix(CategoryRegistry config, String namespace) {
        Map<String, Category> categories = config.getCategories();

        Category category = null;
        String bestMatchPrefix = null;
        for (Entry<String, Category> entry : categories.entrySet()) {
            String prefix = entry.getKey();
            if (namespace.startsWith(prefix)) {
                if (bestMatchPrefix == null || bestMatchPrefix.length() < prefix.length()) {
                    category = entry.getValue();
                    bestMatchPrefix = prefix;
                }
            }
        }

        return category;
    }

}
