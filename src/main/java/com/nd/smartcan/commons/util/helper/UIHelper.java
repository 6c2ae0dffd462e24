package com.nd.smartcan.commons.util.helper;

import android.graphics.Color;

/** Colour parsing for the drawable helpers. */
public final class UIHelper {
    private UIHelper() {
    }

    /** "#rrggbb" / "#aarrggbb" to a colour; transparent when it can't be read. */
    public static int getColor(String color) {
        if (color == null || color.length() == 0) {
            return Color.TRANSPARENT;
        }
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return Color.TRANSPARENT;
        }
    }
}
