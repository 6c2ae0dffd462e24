/*
 * Indicator shown on a mode change only while the plugin context reports full-screen.
 */
package com.nd.hy.android.reader.core.indicator;

import com.nd.hy.android.plugin.frame.core.PluginBase;
import com.nd.hy.android.plugin.frame.core.indicator.BaseIndicator;

public class LargeIndicator extends BaseIndicator {

    @Override
    protected boolean getVisibleOnModeChanged(PluginBase pluginBase) {
        return pluginBase.getPluginContext().isFullScreen();
    }
}
