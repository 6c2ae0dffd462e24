/*
 * A plugin with no behaviour beyond VideoPlugin's; the constructor only passes its arguments to
 * the superclass.
 */
package com.nd.hy.android.video.plugins.entry;

import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.VideoPlugin;

public class EntryPlugin extends VideoPlugin {

    public EntryPlugin(PluginContext context, PluginEntry pluginEntry) {
        super(context, pluginEntry);
    }

}
