/*
 * Formats epoch milliseconds with a pattern the caller supplies, using the US locale and the
 * device time zone.
 */
package com.nd.smartcan.commons.util.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date formatting helpers. */
public final class DateUtil {

    /** Time stamp used in file names. */
    public static final SimpleDateFormat STR_TIME = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

    private DateUtil() {
    }

    public static String getDateFormatString(long timeMillis, String pattern) {
        // Builds a fresh formatter on each call; e.g. the pattern yyyyMMdd gives an eight-digit
        // date.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeMillis));
    }
}
