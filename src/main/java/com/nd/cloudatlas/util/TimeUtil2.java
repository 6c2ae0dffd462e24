/*
 * Formats epoch milliseconds as text in the device's default time zone. Each call builds a new
 * SimpleDateFormat, so calls from several threads share no formatter.
 */
package com.nd.cloudatlas.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil2 {
    /** "yyyy-MM-dd HH:mm:ss.SSS". */
    public static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(millis));
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
