/*
 * Adds nothing to AbsCsPlugin; its only member is a constructor that forwards the plugin context
 * and entry to the base.
 */
package com.nd.hy.android.platform.course.view.expand.plugins;

import com.nd.hy.android.platform.course.view.expand.plugins.base.AbsCsPlugin;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;

public class CsEntryPlugin extends AbsCsPlugin {

    public CsEntryPlugin(PluginContext context, PluginEntry entry) {
        super(context, entry);
    }

}
