package com.nd.sdp.android.common.res.utils;

import android.app.Activity;
import android.os.Build;
import android.util.TypedValue;

/**
 * Status bar colouring for the kit's screens.
 */
public final class CommonStatusBarUtils {

    private CommonStatusBarUtils() {
    }

    /**
     * Gives the window's status bar the theme's colorPrimaryDark, when the theme has one.
     */
    public static void setDefaultWindowStatusBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimaryDark, value, true)) {
            activity.getWindow().setStatusBarColor(value.data);
        }
    }
}
