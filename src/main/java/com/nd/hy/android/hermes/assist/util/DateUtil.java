package com.nd.hy.android.hermes.assist.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the servers' time strings ("2016-05-01T08:00:00", with or without fraction and zone, or
 * "2016-05-01 08:00[:00]", or a date alone) as Beijing time.
 */
public class DateUtil {
    private static final String[] PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /** The time, or null when the text is empty or no pattern fits. */
    public static Date format(String time) {
        if (TextUtils.isEmpty(time)) return null;
        String text = time.trim();
        int dot = text.indexOf('.');
        if (dot > 0) text = text.substring(0, dot);
        if (text.length() > 19 && text.charAt(10) == 'T') text = text.substring(0, 19);
        for (String pattern : PATTERNS) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            f.setLenient(false);
            try {
                return f.parse(text);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** Milliseconds of the time, 0 when it cannot be read. */
    public static long formatLong(String time) {
        Date date = format(time);
        return date == null ? 0 : date.getTime();
    }
}
