/*
 * Reader plugin with no behavior of its own; it only passes its context and entry to ReaderPlugin.
 */
package com.nd.hy.android.reader.plugins;

import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;

public class ReaderQuizPlugin extends ReaderPlugin {

    public ReaderQuizPlugin(PluginContext pluginContext, PluginEntry pluginEntry) {
        super(pluginContext, pluginEntry);
    }

}
