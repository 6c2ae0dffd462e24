/*
 * Measures the screen for player layout: real display height, visible window frame height,
 * navigation bar height, and whether the display's long-to-short side ratio marks it as tall.
 * getAvailableHeight combines them, choosing between a plain screen-size path and a tall-screen
 * path that also detects a navigation bar. The tall check runs once per process and is cached in
 * static fields.
 */
package com.nd.hy.android.platform.course.view.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.nd.hy.android.commons.util.agent.DeviceScreenUtils;

public class DisplayUtils {
    /**
     * Set on the first isTallScreen call; from then on the cached tallScreen is returned whatever
     * Context is passed.
     */
    private static volatile boolean checked = false;
    private static volatile boolean tallScreen = false;

    public static int getRealScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        // getAvailableHeight calls this only on the tall-screen path, which isTallScreen limits to
        // API 21 and up, so there this guard always passes.
        if (Build.VERSION.SDK_INT > 17){
            windowManager.getDefaultDisplay().getRealMetrics(dm);
        }
        return dm.heightPixels;
    }

    public static int getVisibleFrameHeight(Activity activity){
        Rect outRect1 = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect1);
        int rect1Height = outRect1.height();
        return rect1Height;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the framework's navigation_bar_height dimension by name and returns it in
        // pixels, whether or not a bar is currently shown.
        int resourceId=resources.getIdentifier("navigation_bar_height","dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

    /**
     * 全面屏手机
     */
    public static boolean isTallScreen(Context context) {
        if(checked) {
            return tallScreen;
        }
        checked = true;
        tallScreen = false;
        if(Build.VERSION.SDK_INT < 21){
            return tallScreen;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if(windowManager != null) {
            Display display = windowManager.getDefaultDisplay();

            Point point = new Point();
            display.getRealSize(point);
            float ratio = 0.0F;
            // The longer side is divided by the shorter, so 1080x2340 and 2340x1080 both give
            // about 2.17, which passes 1.97, while 1080x1920 gives about 1.78 and does not.
            if(point.x < point.y) {
                ratio = (float)point.y / (float)point.x;
            } else {
                ratio = (float)point.x / (float)point.y;
            }
            if(ratio >= 1.97F) {
                tallScreen = true;
            }
        }
        return tallScreen;
    }

    public static int getAvailableHeight(Activity activity){
        int fullscreenHeight = 0;
        int gridviewHeight = 0;
        int statusHeight = DeviceScreenUtils.getStatusBarHeight(activity);
        if(!isTallScreen(activity)){
            int[] heights = DeviceScreenUtils.getScreenSize(activity);
            int deviceHeight = heights[1];  // 物理分辨率
            gridviewHeight = deviceHeight - statusHeight;

        } else{
            boolean navigationBarExist = false;
            int physicalHeight = DisplayUtils.getRealScreenHeight(activity); // 获取物理分辨率
            int rect3Height = DisplayUtils.getVisibleFrameHeight(activity);//去掉状态栏
            fullscreenHeight = physicalHeight - statusHeight;
            // Equality means no navigation bar takes space; e.g. real height 2340 minus status 80
            // gives 2260, a visible frame of 2130 differs, so the bar height is subtracted.
            if(rect3Height == fullscreenHeight){
                navigationBarExist = false;
            }else{
                navigationBarExist = true;
            }

            if(navigationBarExist){
                gridviewHeight =  fullscreenHeight - DisplayUtils.getNavigationBarHeight(activity);
            }else{
                gridviewHeight = fullscreenHeight;
            }

        }
        return gridviewHeight;
    }
}
