/*
 * Screen helpers that read the current resources' display metrics: a dp-to-pixel conversion and
 * the screen size in pixels.
 */
package com.nd.hy.android.hermes.assist.util;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen helpers. */
public class MixedUtils {

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 px, and 3.3 dp at density 2.0
        // gives 6.6, rounded to 7.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenDimention(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
