/*
 * Caches one DateFormatter per pattern string, so callers reuse formatters instead of building one
 * for each call.
 */
package com.nd.hy.android.logger.core.util;

import com.nd.hy.android.logger.core.util.date.DateFormatter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One formatter per pattern.
 */
public final class DateFormatFactory {
    private static final Map<String, DateFormatter> FORMATTERS = new ConcurrentHashMap<>();

    private DateFormatFactory() {
    }

    public static DateFormatter getFormatter(String pattern) {
        DateFormatter formatter = FORMATTERS.get(pattern);
        // A miss builds a formatter and stores it; later calls with the same pattern get a cached
        // instance.
        if (formatter == null) {
            formatter = new DateFormatter(pattern);
            FORMATTERS.put(pattern, formatter);
        }
        return formatter;
    }
}
