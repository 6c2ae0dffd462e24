/*
 * Fills the loading string resources with a whole-number percent or a one-decimal rate.
 */
package com.nd.hy.android.video.format;

import android.content.Context;

import com.nd.hy.android.video.R;

import java.util.Locale;

/**
 * Loading texts: buffered percent and download rate (KB/s).
 */
public final class RateFormatter {

    private RateFormatter() {
    }

    public static String formatBufferProgress(Context context, float bufferedRate) {
        // The cast truncates toward zero, so 99.9 shows as 99.
        return context.getString(R.string.plt_vd_loading_progress, (int) bufferedRate);
    }

    public static String formatBufferRate(Context context, float rate) {
        // Locale.US keeps a dot as the decimal mark on every device locale; 12.34 becomes "12.3".
        return context.getString(R.string.plt_vd_loading_rate, String.format(Locale.US, "%.1f", rate));
    }
}
