/*
 * Converts density-independent pixels to physical pixels with the display's density.
 */
package com.nd.hy.android.commons.util.agent;

import android.content.Context;

/**
 * dp 与像素换算
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15, and 0.3 dp at 1.5 gives
        // 0.45, which rounds to 0.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
