/*
 * Indicator visible on mode change when the app height and window height differ by more than 150.
 */
package com.nd.hy.android.reader.core.indicator;

import android.graphics.Point;

import com.nd.hy.android.plugin.frame.core.PluginBase;
import com.nd.hy.android.plugin.frame.core.indicator.BaseIndicator;

public class RotateVisibleIndicator extends BaseIndicator {

    @Override
    public boolean getVisibleOnModeChanged(PluginBase pluginBase) {
        Point point = getWindowSize(pluginBase);
        // Example: app height 1920 and window height 1700 give 220, which is above 150, so it is
        // visible.
        return Math.abs(pluginBase.getAppHeight() - point.y) > 150;
    }

    @Override
    public boolean isVisibleAlwaysIfNeed() {
        return true;
    }
}
