/*
 * Reader plugin that adds only a TAG constant to ReaderPlugin's default callbacks and reader
 * shortcuts.
 */
package com.nd.hy.android.reader.plugins;

import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;

public class EntryPlugin extends ReaderPlugin {

    public static final String TAG = "EntryPlugin";

    public EntryPlugin(PluginContext pluginContext, PluginEntry pluginEntry) {
        super(pluginContext, pluginEntry);
    }
}
