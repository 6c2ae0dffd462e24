/*
 * Adds no behavior to AbsCsPlugin; its constructor passes the plugin context and entry straight to
 * the base class.
 */
package com.nd.hy.android.platform.course.view.expand.plugins;

import com.nd.hy.android.platform.course.view.expand.plugins.base.AbsCsPlugin;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;

/**
 * 课程简介开发插件
 *
 */
public class CsCourseDetailPlugin extends AbsCsPlugin {


    public CsCourseDetailPlugin(PluginContext context, PluginEntry entry) {
        super(context, entry);
    }

}
