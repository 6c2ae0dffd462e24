/*
 * Inherits all behavior from AbsCsPlugin. Its constructor and its onCreated override only delegate
 * to the base class, so it acts exactly as the base does.
 */
package com.nd.hy.android.platform.course.view.expand.plugins;

import com.nd.hy.android.platform.course.view.expand.plugins.base.AbsCsPlugin;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;

public class CsCourseTypePlugin extends AbsCsPlugin {

    public CsCourseTypePlugin(PluginContext context, PluginEntry entry) {
        super(context, entry);
    }

    @Override
    public void onCreated() {
        super.onCreated();
    }
}
