/*
 * Wraps a date pattern with one SimpleDateFormat per thread, because SimpleDateFormat keeps
 * mutable state and must not be shared while formatting.
 */
package com.nd.hy.android.logger.core.util.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A date format that may be shared between threads.
 */
public class DateFormatter {
    private final String pattern;

    private final ThreadLocal<SimpleDateFormat> format = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            // Locale.US keeps month and day names the same whatever the device locale.
            return new SimpleDateFormat(pattern, Locale.US);
        }
    };

    public DateFormatter(String pattern) {
        this.pattern = pattern;
    }

    public String format(Date date) {
        return format.get().format(date);
    }

    public String getPattern() {
        return pattern;
    }
}
