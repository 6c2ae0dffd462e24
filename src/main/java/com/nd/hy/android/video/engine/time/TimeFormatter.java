/*
 * Formats a millisecond count as h:mm:ss or m:ss, or as coarse text such as "1h02min", "2min" or
 * "5s". Seconds are truncated, and a negative value is formatted by its magnitude with a leading
 * "0".
 */
package com.nd.hy.android.video.engine.time;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class TimeFormatter {

    public static String formatTime(final long lMillis, boolean isDetail) {
        boolean isLess = false;

        if (lMillis < 0) {
            isLess = true;
        }
        long lSeconds = Math.abs(lMillis) / 1000;

        int secs = (int) (lSeconds % 60);
        lSeconds /= 60;
        int mins = (int) (lSeconds % 60);
        lSeconds /= 60;
        // After two divisions lSeconds holds whole hours, which the checks below rely on. For
        // example, 3725000 ms gives 5 s, 2 min and 1 h, which formats as "1:02:05" or "1h02min".
        int hours = (int) (lSeconds);

        DecimalFormat formatter = (DecimalFormat) NumberFormat
                .getInstance(Locale.US);
        // The US locale keeps the digits ASCII, and the pattern "00" pads to two digits.
        formatter.applyPattern("00");

        String str = null;
        if (isDetail) {
            if (lSeconds > 0) {
                str = (isLess ? "0" : "") + hours + "h"
                        + formatter.format(mins) + "min";
            } else if (mins > 0) {
                str = (isLess ? "0" : "") + mins + "min";
            } else {
                str = (isLess ? "0" : "") + secs + "s";
            }
        } else {
            if (lSeconds > 0) {
                str = (isLess ? "0" : "") + hours + ":"
                        + formatter.format(mins) + ":"
                        + formatter.format(secs);
            } else {
                str = (isLess ? "0" : "") + mins + ":" + formatter.format(secs);
            }
        }

        return str;
    }

}
