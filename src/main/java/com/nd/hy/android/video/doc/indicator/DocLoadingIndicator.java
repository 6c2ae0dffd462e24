/*
 * Visibility rule for the indicator shown while the document opens: after a mode change it is
 * visible only when both the app width and the app height are non-zero.
 */
package com.nd.hy.android.video.doc.indicator;

import com.nd.hy.android.plugin.frame.core.PluginBase;
import com.nd.hy.android.plugin.frame.core.indicator.VisibilityIndicator;

/**
 * 教育视频关联视频幕打开等待插件
 * </p>
 */
public class DocLoadingIndicator extends VisibilityIndicator {
    @Override
    protected boolean getVisibleOnModeChanged(PluginBase pluginBase) {
        return pluginBase.getAppWidth() != 0 && pluginBase.getAppHeight() != 0;

    }
}
