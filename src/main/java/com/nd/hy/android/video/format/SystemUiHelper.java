/*
 * Switches the activity's system bar visibility for playback: one method restores the default bars
 * and the other hides the navigation bar. Both do nothing below API level 14, and they print
 * rather than throw any exception from the window.
 */
package com.nd.hy.android.video.format;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * @Description 系统 UI 帮助类
 */
public class SystemUiHelper {

    public static void resetSystemUi(Activity act) {
        if (Build.VERSION.SDK_INT < 14) {
            return;
        }
        try {
            act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setLowProfileUi(Activity act) {
        if (Build.VERSION.SDK_INT < 14) {
            return;
        }
        try {
            int visibility;
            if (Build.VERSION.SDK_INT >= 19) {
                // From API level 19 the immersive flag keeps navigation hidden while the user
                // touches the screen, until they swipe it back in.
                visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_IMMERSIVE;
            } else {
                visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            act.getWindow().getDecorView().setSystemUiVisibility(visibility);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
