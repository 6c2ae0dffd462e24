/*
 * Single-instance enum that reads the window's current layout flags on each call and reports
 * whether bit 1024 is set.
 */
package com.nd.up91.module.exercise.utils;

import android.view.Window;
import android.view.WindowManager;

public enum FullScreenHelper {
    Instance;
    private static final String FULL_SCREEN = "fullscreen";
    private static final String LAST_FULL_SCREEN_STATE = "lastFullScreenState";

    public boolean isCurrWindowFullScreen(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        return (params.flags & 1024) == 1024;
    }

}
