/*
 * Passes reader page-change, toolbar and display-mode events to each plugin in the plugin
 * container whose id matches this registry's appId. Instances are kept per id in static maps. get
 * falls back to the id passed to the latest constructor call when the requested id is unknown.
 * Every callback fetches the plugin list again, so plugins added after registration still receive
 * events. Page-change and display-mode callbacks are posted to a plugin's view when it has one,
 * while toolbar callbacks run directly in the caller.
 */
package com.nd.hy.android.video.doc;

import com.nd.hy.android.plugin.frame.PluginContainer;
import com.nd.hy.android.plugin.frame.core.PluginBase;
import com.nd.hy.android.plugin.frame.core.PluginManager;
import com.nd.hy.android.plugin.frame.core.PluginRegistry;
import com.nd.hy.android.reader.core.listener.PageChangeListener;
import com.nd.hy.android.video.VideoPlugin;
import com.nd.hy.android.video.core.listener.ToolBarActionListener;
import com.nd.hy.android.video.doc.listener.DisplayModeListener;
import com.nd.hy.android.video.doc.model.VideoDisplayMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  教育视频幕集合管理类(注册)
 *  </p>
 */
public class DocPluginRegistry implements PageChangeListener,ToolBarActionListener,DisplayModeListener {

    private static final String TAG = "a";
    private String appId;
    /**
     * One instance per id: register ignores an id already present, so repeated calls keep the
     * first instance.
     */
    private static Map<String, DocPluginRegistry> instances = new HashMap<>();
    /**
     * Filled only by registerOther; get does not read this map.
     */
    private static Map<String, DocPluginRegistry> otherInstances = new HashMap<>();
    public static void register(String id) {
        if ( !instances.containsKey(id)) {
            instances.put(id, new DocPluginRegistry(id));
        }
    }

    public static void registerOther(String id) {
        if (!otherInstances.containsKey(id)) {
            otherInstances.put(id, new DocPluginRegistry(id));
        }
    }

    /**
     * Set by every constructor call, from either register method, and used by get as the fallback
     * key when the requested id has no entry.
     */
    private static String currentId;
    public static DocPluginRegistry get(String appId) {
        return instances.containsKey(appId) ? instances.get(appId) : instances.get(currentId);
    }

    private DocPluginRegistry(String id){
        currentId = id;
        this.appId = id;
    }

    /**
     * Returns null when no container exists for appId or the container has no registry. Every
     * caller treats null as "no plugins" and does nothing.
     */
    private List<PluginBase> getPlugins() {
        PluginContainer pluginContainer = PluginManager.getInstance().getContainer(appId);
        if (pluginContainer == null) {
            return null;
        }

        PluginRegistry registry = pluginContainer.getRegistry();
        if (registry == null) {
            return null;
        }
        return registry.getPlugins();
    }

    /**
     * Asks PageChangeListener plugins in registry order and returns true as soon as one returns
     * true; later plugins are then not asked. With no plugin list, or no listener returning true,
     * the result is false.
     */
    @Override
    public boolean onBeforePageChanged(int oldPage, int newPage) {
        List<PluginBase> plugins = getPlugins();
        if (plugins == null) {
            return false;
        }

        // The raw double cast lets the loop use VideoPlugin methods. It requires every entry to be
        // a VideoPlugin, otherwise the loop throws ClassCastException.
        for (final VideoPlugin plugin : (List<VideoPlugin>) (List) plugins){
            if (plugin instanceof PageChangeListener){
                if (((PageChangeListener) plugin).onBeforePageChanged(oldPage, newPage)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * When a plugin has a view, the callback is posted to that view's message queue, so it runs
     * later on the UI thread rather than inside this call. Plugins without a view are called at
     * once.
     */
    @Override
    public void onAfterPageChanged(final int page) {
        List<PluginBase> plugins = getPlugins();
        if (plugins == null) {
            return;
        }
        for (final VideoPlugin plugin : (List<VideoPlugin>) (List) plugins){
            if (plugin instanceof PageChangeListener){
                if (plugin.getView() != null) {
                    plugin.getView().post(new Runnable() {
                        @Override
                        public void run() {
                            ((PageChangeListener) plugin).onAfterPageChanged(page);
                        }
                    });
                } else {
                    ((PageChangeListener) plugin).onAfterPageChanged(page);
                }
            }
        }
    }

    /**
     * Same dispatch as onAfterPageChanged, but for DisplayModeListener plugins. displayMode is
     * final so the posted Runnable can capture it.
     */
    @Override
    public void onDisplayModeChanged(final VideoDisplayMode displayMode) {
        List<PluginBase> plugins = getPlugins();
        if (plugins == null) {
            return;
        }

        for (final VideoPlugin plugin : (List<VideoPlugin>) (List) plugins){
            if (plugin instanceof DisplayModeListener){
                if (plugin.getView() != null) {
                    plugin.getView().post(new Runnable() {
                        @Override
                        public void run() {
                            ((DisplayModeListener) plugin).onDisplayModeChanged(displayMode);
                        }
                    });
                } else {
                    ((DisplayModeListener) plugin).onDisplayModeChanged(displayMode);
                }
            }
        }
    }

    /**
     * Toolbar events iterate plain PluginBase entries with no cast, and are delivered
     * synchronously without posting to a view.
     */
    @Override
    public void onToolBarActionStart() {
        List<PluginBase> plugins = getPlugins();
        if (plugins == null) {
            return;
        }

        for (final PluginBase plugin : plugins){
            if (plugin instanceof ToolBarActionListener){
                ((ToolBarActionListener) plugin).onToolBarActionStart();
            }
        }
    }

    @Override
    public void onToolBarStateChanged(boolean isVisiable) {
        List<PluginBase> plugins = getPlugins();
        if (plugins == null) {
            return;
        }
        for (final PluginBase plugin : plugins){
            if (plugin instanceof ToolBarActionListener){
                ((ToolBarActionListener) plugin).onToolBarStateChanged(isVisiable);
            }
        }
    }

    @Override
    public void onToolBarActionEnd() {
        List<PluginBase> plugins = getPlugins();
        if (plugins == null) {
            return;
        }

        for (final PluginBase plugin : plugins){
            if (plugin instanceof ToolBarActionListener){
                ((ToolBarActionListener) plugin).onToolBarActionEnd();
            }
        }
    }
}
