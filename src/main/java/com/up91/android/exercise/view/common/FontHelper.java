/*
 * Builds a Typeface from the time.otf font file in the app's assets, for callers to apply.
 */
package com.up91.android.exercise.view.common;

import android.content.Context;
import android.graphics.Typeface;

/**
 * 字体工具类
 */
public class FontHelper {
    public static Typeface createTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "time.otf");
    }
}
