/*
 * Visibility rule for the page-number button: after a mode change it is visible only when both app
 * dimensions are within 100 of the window size. For example, a 1880 by 1020 app in a 1920 by 1080
 * window differs by 40 and 60, so the button shows.
 */
package com.nd.hy.android.video.doc.indicator;

import android.graphics.Point;

import com.nd.hy.android.plugin.frame.core.PluginBase;
import com.nd.hy.android.plugin.frame.core.indicator.VisibilityIndicator;

/**
 * 教育视频关联视频幕页码显示按钮
 * </p>
 */
public class MinPageNumberIndicator extends VisibilityIndicator {
    @Override
    protected boolean getVisibleOnModeChanged(PluginBase pluginBase) {
        Point windowSize = getWindowSize(pluginBase);
        int w = pluginBase.getAppWidth();
        int h = pluginBase.getAppHeight();
        return Math.abs(w - windowSize.x) < 100 && Math.abs(h - windowSize.y) < 100;
    }
}
