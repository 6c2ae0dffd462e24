/*
 * Converts dp values to pixels using a density derived from the screen's dpi; the first
 * getInstance call fixes the dpi and every later call returns that same instance whatever context
 * or dpi it passes.
 */
package com.nd.up91.module.exercise.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 根据屏幕dpi获取标准尺寸
 */
public class DensityUtils {    
    private static DensityUtils instance;
    private static float densityDpi;

    /**
     * Always densityDpi / 160, e.g. 480 dpi gives 3.0; static, so shared by every caller.
     */
    private static float density; // = dmDensityDpi / 160

    private DensityUtils(int dpi) {
        setDensity(dpi);
    }
    private DensityUtils(Context context) {

      DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
      setDensity(dm.densityDpi);
    }

    private void setDensity(int dpi) {
        densityDpi = dpi;
        density = getDensityDpi() / 160f;
    }
    public static DensityUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DensityUtils(context);
        }
        return instance;
    }

    public static DensityUtils getInstance(int dpi) {
        if (instance == null) {
            instance = new DensityUtils(dpi);
        }
        return instance;
    }

    public float getDensityDpi() {
        return densityDpi;
    }

    public int dp2px(float val) {
        // Adds 0.5 then truncates to round: 10.5 dp at density 1.5 gives 15.75 + 0.5, which
        // becomes 16.
        int px = (int)(val * density + 0.5f);
        return px;
    }

    public String toString() {
        return " dmDensityDpi:" + densityDpi;
    }
}
