package com.nd.hy.android.hermes.assist.util;

import android.content.Context;

import com.nd.hy.android.hermes.frame.base.AppContextHolder;

/**
 * 转换单位dp = (px/160)*dpi <br>
 * px = (dpi/160)*dp
 */
public class DisplayUtil {
    /**
     * Added before the int cast so the result rounds to nearest; e.g. 10dp at density 1.5 gives
     * 15.5, cast to 15.
     */
    private final static float VALUE = 0.5f;

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        // A null context falls back to the application context.
        if (context == null) {
            context = AppContextHolder.getContext();
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return px2dip(pxValue, scale);

    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 的单位
     */
    public static int dip2px(Context context, float dpValue) {
        if (context == null) {
            context = AppContextHolder.getContext();
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return dip2px(dpValue, scale);
    }

    /**
     * 根据scale 的单位 转成为 px(像素) 的单位
     */
    public static int dip2px(float dpValue, float scale) {
        return (int) (dpValue * scale + VALUE);
    }

    /**
     * 根据scale 的单位 转成为 dp 的单位
     */
    public static int px2dip(float pxValue, float scale) {
        // Example: 45px at density 3.0 gives 15.5, cast to 15.
        return (int) (pxValue / scale + VALUE);
    }

    /**
     * 通过px的单位获取sp的单位
     * 
     * @param pxValue
     *            像素值
     * @param scale
     *            换算系数
     * @return sp的单位
     */
    public static int px2sp(float pxValue, float scale) {
        return (int) (pxValue / scale + VALUE);
    }

    /**
     * Converts sp to px using the given scale, rounded like dip2px.
     */
    public static int sp2px(float spValue, float scale) {
        return (int) (spValue * scale + VALUE);
    }
}
