/*
 * Type the container builds by reflection: each configured class must extend it and keep its
 * (PluginContext, PluginEntry) constructor public.
 */
package com.nd.hy.android.plugin.frame.core;

import com.nd.hy.android.plugin.frame.core.model.PluginEntry;

/**
 * Base class that application plugins extend.
 */
public abstract class PluginBase extends BasePlugin {

    public PluginBase(PluginContext pluginContext, PluginEntry pluginEntry) {
        super(pluginContext, pluginEntry);
    }
}
