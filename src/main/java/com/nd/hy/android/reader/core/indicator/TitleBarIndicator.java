/*
 * Always visible on mode change; picks a compact title bar layout when the app and window heights
 * differ by more than a third of the window height.
 */
package com.nd.hy.android.reader.core.indicator;

import android.graphics.Point;

import com.nd.hy.android.plugin.frame.core.PluginBase;
import com.nd.hy.android.plugin.frame.core.indicator.BaseIndicator;
import com.nd.hy.reader.R;

public class TitleBarIndicator extends BaseIndicator {

    @Override
    public int genLayoutId(PluginBase pluginBase) {
        Point point = getWindowSize(pluginBase);
        // Example: window height 900 and app height 1500 give 600, above 300, so the mini layout
        // is used.
        return Math.abs(pluginBase.getAppHeight() - point.y) > point.y / 3 ? R.layout.reader_title_bar_mini
                : R.layout.reader_title_bar;
    }

    @Override
    protected boolean getVisibleOnModeChanged(PluginBase pluginBase) {
        return true;
    }
}
