/*
 * Subclasses supply getVisibleOnModeChanged, which BasePlugin.applyIndicator consults through
 * isVisible after creation and after each mode change. genLayoutId can be overridden to pick
 * another layout; the container compares it with the inflated one to decide whether to rebuild a
 * view.
 */
package com.nd.hy.android.plugin.frame.core.indicator;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import com.nd.hy.android.plugin.frame.core.PluginBase;

/**
 * Decides, for a plugin, which layout it uses and whether it is visible in the current mode.
 */
public abstract class PluginIndicator {

    public int genLayoutId(PluginBase pluginBase) {
        return pluginBase.getPluginEntry().layout;
    }

    protected abstract boolean getVisibleOnModeChanged(PluginBase pluginBase);

    public boolean isVisible(PluginBase pluginBase) {
        return getVisibleOnModeChanged(pluginBase);
    }

    public boolean isVisibleAlwaysIfNeed() {
        return false;
    }

    /**
     * Helper for subclasses: the default display's size in pixels, read through the plugin's
     * context.
     */
    protected Point getWindowSize(PluginBase pluginBase) {
        WindowManager wm = (WindowManager) pluginBase.getContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        return point;
    }
}
