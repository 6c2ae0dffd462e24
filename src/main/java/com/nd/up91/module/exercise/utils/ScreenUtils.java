/*
 * Reads screen size and tests whether the device is a tablet by its diagonal in inches, caching
 * that answer in a static field after the first test.
 */
package com.nd.up91.module.exercise.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {
    /**
     * Holds 0 until isTablet first runs, then 1 or -1 for the rest of the process.
     */
    private static int tabletState = 0;
    /**
     * 获取屏幕大小
     * @return 宽高的数组，索引0为宽，索引1为高
     */
    public static int[] getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int[] screenSize = new int[2];
        // API 13 and up use Display.getSize; older releases fall back to getWidth and getHeight.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            screenSize[0] = size.x;
            screenSize[1] = size.y;
        } else { //兼容Android 3.2以下版本
            screenSize[0] = display.getWidth();
            screenSize[1] = display.getHeight();
        }
        return screenSize;
    }
    /**
     * 判断是否平板（屏幕对角线不小于6英寸）
     * @return true是平板
     */
    public static boolean isTablet(Activity activity) {
        //tabletState值，0标识未初始化，-1标识不是平板，1标识是平板
        if(tabletState != 0) {
            return tabletState == 1;
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(dm.widthPixels, 2);
        double y = Math.pow(dm.heightPixels, 2);
        // 屏幕尺寸
        double screenInches = Math.sqrt(x + y) / (160 * dm.density);
        boolean isTablet = screenInches >= 6.0;

        if(isTablet) {
            tabletState = 1;
        } else {
            tabletState = -1;
        }
        return isTablet;
    }

}
