/*
 * Ordered list of one application's plugins with a linear lookup by configured id.
 */
package com.nd.hy.android.plugin.frame.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugins of one application, in configuration order.
 */
public class PluginRegistry {

    private final List<PluginBase> plugins = new ArrayList<>();

    public void add(PluginBase plugin) {
        plugins.add(plugin);
    }

    public List<PluginBase> getPlugins() {
        return plugins;
    }

    /**
     * Returns the first plugin whose id matches, so with duplicate ids later plugins are never
     * found; a null id matches nothing.
     */
    public PluginBase getPlugin(String id) {
        for (PluginBase plugin : plugins) {
            if (id != null && id.equals(plugin.getId())) {
                return plugin;
            }
        }
        return null;
    }
}
