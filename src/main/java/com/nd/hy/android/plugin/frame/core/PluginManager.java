/*
 * Singleton map from host id to the container registered under it. PluginContainer adds itself in
 * loadPlugin and removes itself in unloadPlugin, so a lookup by id returns null outside that span.
 */
package com.nd.hy.android.plugin.frame.core;

import com.nd.hy.android.plugin.frame.PluginContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide map from an application's host id to its plugin container.
 */
public class PluginManager {

    private static final PluginManager INSTANCE = new PluginManager();

    private final Map<String, PluginContainer> containers = new HashMap<>();

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    /**
     * A second register with the same id replaces the earlier container.
     */
    public synchronized void register(String appId, PluginContainer container) {
        containers.put(appId, container);
    }

    public synchronized void unregister(String appId) {
        containers.remove(appId);
    }

    public synchronized PluginContainer getContainer(String appId) {
        return containers.get(appId);
    }

    /**
     * Its map read goes through the synchronized getContainer.
     */
    public PluginContext getPluginContext(String appId) {
        PluginContainer container = getContainer(appId);
        return container == null ? null : container.getPluginContext();
    }
}
