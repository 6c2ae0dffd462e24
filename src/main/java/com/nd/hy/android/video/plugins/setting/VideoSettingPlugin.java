package com.nd.hy.android.video.plugins.setting;

import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.VideoPlugin;

/**
 * The player's settings entry (shown with the tool bar).
 */
public class VideoSettingPlugin extends VideoPlugin {

    public VideoSettingPlugin(PluginContext context, PluginEntry pluginEntry) {
        super(context, pluginEntry);
    }
}
