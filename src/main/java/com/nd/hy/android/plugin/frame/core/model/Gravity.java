package com.nd.hy.android.plugin.frame.core.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Maps gravity keywords from configuration text to android.view.Gravity flags.
 */
public enum Gravity implements Serializable {
    LEFT("left"),
    TOP("top"),
    RIGHT("right"),
    BOTTOM("bottom"),
    CENTER("center"),
    CENTER_HORIZONTAL("center_horizontal"),
    CENTER_VERTICAL("center_vertical");

    String gravity;

    Gravity(String gravity) {
        this.gravity = gravity;
    }

    /**
     * Matches by substring, so "center_horizontal" also contains "center" and "left|top" yields
     * LEFT | TOP. An empty or null string gives CENTER; text with no known keyword gives 0. Plain
     * "center" gives CENTER, counted apart from the two compound center keywords.
     */
    public static int get(String gravity) {
        if (TextUtils.isEmpty(gravity)) {
            return android.view.Gravity.CENTER;
        }

        int result = 0;
        // The first match assigns instead of OR-ing, so it must stay the first check.
        if (gravity.contains(Gravity.LEFT.gravity)) {
            result = android.view.Gravity.LEFT;
        }
        if (gravity.contains(Gravity.TOP.gravity)) {
            result = result | android.view.Gravity.TOP;
        }
        if (gravity.contains(Gravity.RIGHT.gravity)) {
            result = result | android.view.Gravity.RIGHT;
        }
        if (gravity.contains(Gravity.BOTTOM.gravity)) {
            result = result | android.view.Gravity.BOTTOM;
        }
        if (gravity.contains(Gravity.CENTER_HORIZONTAL.gravity)) {
            result = result | android.view.Gravity.CENTER_HORIZONTAL;
        }
        if (gravity.contains(Gravity.CENTER_VERTICAL.gravity)) {
            result = result | android.view.Gravity.CENTER_VERTICAL;
        }
        if (gravity.replace(Gravity.CENTER_HORIZONTAL.gravity, "")
                .replace(Gravity.CENTER_VERTICAL.gravity, "").contains(Gravity.CENTER.gravity)) {
            result = result | android.view.Gravity.CENTER;
        }

        return result;
    }
}
