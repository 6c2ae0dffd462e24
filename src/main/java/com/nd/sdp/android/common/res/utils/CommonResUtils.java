/*
 * Converts dimension resources from pixels back to their declared unit, and rounds values between
 * dp and px using the display metrics.
 */
package com.nd.sdp.android.common.res.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public final class CommonResUtils {

    public static float getDimenSpValue(Context context, int dimensionId) {
        if (context == null)
            return 0.0F;
        return getDimensOriginalValue(context, 2, context.getResources().getDimension(dimensionId));
    }

    public static float getDimenDipValue(Context context, int dimensionId) {
        if (context == null)
            return 0.0F;
        return getDimensOriginalValue(context, 1, context.getResources().getDimension(dimensionId));
    }

    public static float getDimensOriginalValue(Context context, int value_type, float originalValue) {
        if (context == null)
            return 0.0F;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float value;
        // value_type follows the TypedValue unit codes: 0 px, 1 dp, 2 sp, 3 pt, 4 in, 5 mm. For
        // example, 32 px at density 2.0 gives 16 dp, and any other code gives 0.
        switch (value_type) {
            default:
                return 0.0F;
            case 0:
                return originalValue;
            case 1:
                return originalValue / metrics.density;
            case 2:
                return originalValue / metrics.scaledDensity;
            case 3:
                value = metrics.xdpi / 72.0F;
                return originalValue / value;
            case 4:
                return originalValue / metrics.xdpi;
            case 5:
                // Inches per millimetre, so xdpi times this is pixels per millimetre.
                value = 0.03937008F;
                return originalValue / (metrics.xdpi * value);
        }
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest whole number: 3 dp
        // at density 1.5 is 4.5, plus 0.5 gives 5. Negative results still truncate toward zero,
        // and unlike the getDimen methods there is no null check on the context.
        return (int) (dpValue * scale + 0.5F);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5F);
    }
}
