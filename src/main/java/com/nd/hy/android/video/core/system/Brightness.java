package com.nd.hy.android.video.core.system;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness of the player's window (0..255): read from the window, or the system setting
 * while the window follows the system; set on the window only.
 */
public enum Brightness {
    INSTANCE;

    private static final int MIN_VALUE = 10;
    private static final int MAX_VALUE = 255;

    public int getMinValue() {
        return MIN_VALUE;
    }

    public int getMaxValue() {
        return MAX_VALUE;
    }

    public int getBrightness(Activity activity) {
        float window = activity.getWindow().getAttributes().screenBrightness;
        if (window >= 0) {
            return Math.round(window * MAX_VALUE);
        }
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, MAX_VALUE / 2);
    }

    public void setBrightness(Activity activity, int value) {
        int brightness = Math.max(MIN_VALUE, Math.min(MAX_VALUE, value));
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness / (float) MAX_VALUE;
        activity.getWindow().setAttributes(params);
    }
}
