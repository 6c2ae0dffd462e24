/*
 * Fans reader events out to the plugins of one reader. A static map keeps one dispatcher per host
 * id, created by the Reader constructor through register and fetched with get. Each event looks
 * the plugin list up again through PluginManager, so plugins loaded or unloaded later are seen,
 * and the event is dropped when no container or registry exists. Document, page and toolbar events
 * are posted to a plugin's view when it has one, so they run later on the UI thread, and are
 * called directly otherwise; the remaining events are always called directly.
 */
package com.nd.hy.android.reader.core;

import android.util.Log;
import android.view.MotionEvent;

import com.nd.hy.android.plugin.frame.PluginContainer;
import com.nd.hy.android.plugin.frame.core.PluginBase;
import com.nd.hy.android.plugin.frame.core.PluginManager;
import com.nd.hy.android.plugin.frame.core.PluginRegistry;
import com.nd.hy.android.reader.core.listener.ActionCallback;
import com.nd.hy.android.reader.core.listener.DocLoadingListener;
import com.nd.hy.android.reader.core.listener.GestureListener;
import com.nd.hy.android.reader.core.listener.PageChangeListener;
import com.nd.hy.android.reader.core.listener.ScrollListener;
import com.nd.hy.android.reader.core.listener.ToolBarListener;
import com.nd.hy.android.reader.core.model.Document;
import com.nd.hy.android.reader.plugins.ReaderPlugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Forwards reader events to every plugin registered under the reader's host id.
 */
public class ReaderEventDispatcher implements DocLoadingListener,
        GestureListener,
        PageChangeListener,
        ActionCallback,
        ScrollListener,
        ToolBarListener {

    private static final String TAG = "b";

    /**
     * Keyed by Reader host id; registering an existing key replaces the earlier dispatcher.
     */
    private static Map<String, ReaderEventDispatcher> dispatchers = new HashMap<String, ReaderEventDispatcher>();

    public static void register(String pluginKey) {
        dispatchers.put(pluginKey, new ReaderEventDispatcher(pluginKey));
    }

    /**
     * Returns null for a key that was never registered.
     */
    public static ReaderEventDispatcher get(String pluginKey) {
        return dispatchers.get(pluginKey);
    }
    private String pluginKey;

    private ReaderEventDispatcher(String pluginKey) {
        this.pluginKey = pluginKey;
    }

    /**
     * Returns null rather than an empty list when the reader has no plugin container or registry;
     * every caller checks for that and drops the event.
     */
    private List<PluginBase> getPlugins() {
        PluginContainer plugin = PluginManager.getInstance().getContainer(pluginKey);

        if (plugin == null) {
            return null;
        }

        PluginRegistry pluginRegistry = plugin.getPluginRegistry();

        if (pluginRegistry == null) {
            return null;
        }

        return pluginRegistry.getPlugins();
    }


    @Override
    public void onDocLoadingStart() {
        List<PluginBase> plugins = getPlugins();

        if (plugins == null) {
            return;
        }

        // The double cast is unchecked: each registered plugin must be a ReaderPlugin, or this
        // loop throws ClassCastException on reaching one that is not.
        for (final ReaderPlugin plugin : (List<ReaderPlugin>) (List<?>) plugins) {
            // With a view the call is queued through View.post and may run after this method
            // returns; without one it runs at once on the caller's thread.
            if (plugin.getView() != null) {
                plugin.getView().post(new Runnable() {
                    @Override
                    public void run() {
                        plugin.onDocLoadingStart();
                    }
                });
            } else {
                // The direct call is not guarded, so an exception here stops the loop and later
                // plugins are not notified.
                plugin.onDocLoadingStart();
            }
        }
    }

    @Override
    public void onDocLoading(final int progress) {
        List<PluginBase> plugins = getPlugins();

        if (plugins == null) {
            return;
        }

        for (final ReaderPlugin plugin : (List<ReaderPlugin>) (List<?>) plugins) {
            if (plugin.getView() != null) {
                plugin.getView().post(new Runnable() {
                    @Override
                    public void run() {
                        plugin.onDocLoading(progress);
                    }
                });
            } else {
                plugin.onDocLoading(progress);
            }
        }
    }

    @Override
    public void onDocLoadingFailed(final Exception e) {
        List<PluginBase> plugins = getPlugins();

        if (plugins == null) {
            return;
        }

        for (final ReaderPlugin plugin : (List<ReaderPlugin>) (List<?>) plugins) {
            if (plugin.getView() != null) {
                plugin.getView().post(new Runnable() {
                    @Override
                    public void run() {
                        plugin.onDocLoadingFailed(e);
                    }
                });
            } else {
                plugin.onDocLoadingFailed(e);
            }
        }
    }

    @Override
    public void onDocLoadingComplete(final Document doc) {
        List<PluginBase> plugins = getPlugins();

        if (plugins == null) {
            return;
        }

        for (final ReaderPlugin plugin : (List<ReaderPlugin>) (List<?>) plugins) {
            if (plugin.getView() != null) {
                plugin.getView().post(new Runnable() {
                    @Override
                    public void run() {
                        plugin.onDocLoadingComplete(doc);
                    }
                });
            } else {
                plugin.onDocLoadingComplete(doc);
            }
        }
    }

    @Override
    public boolean onBeforePageChanged(int prePage, int newPage) {
        List<PluginBase> plugins = getPlugins();

        if (plugins == null) {
            return false;
        }

        for (ReaderPlugin plugin : (List<ReaderPlugin>) (List<?>) plugins) {
            if(plugin.onBeforePageChanged(prePage, newPage)){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAfterPageChanged(final int page) {
        List<PluginBase> plugins = getPlugins();

        if (plugins == null) {
            return;
        }

        for (final ReaderPlugin plugin : (List<ReaderPlugin>) (List<?>) plugins) {
            if (plugin.getView() != null) {
                plugin.getView().post(new Runnable() {
                    @Override
                    public void run() {
                        plugin.onAfterPageChanged(page);
                    }
                });
            } else {
                plugin.onAfterPageChanged(page);
            }
        }
    }

    /**
     * Calls each plugin directly and swallows its exception, so one failing plugin does not stop
     * the others from being told.
     */
    public void onAfterDocOpen(Document document) {
        List<PluginBase> plugins = getPlugins();

        if (plugins==null) {
            return;
        }

        for (final ReaderPlugin plugin : (List<ReaderPlugin>) (List<?>) plugins) {
            try {
                plugin.onAfterDocOpen(document);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onAction() {
        List<PluginBase> plugins = getPlugins();

        if (plugins == null) {
            return;
        }

        for (final ReaderPlugin plugin : (List<ReaderPlugin>) (List<?>) plugins) {
            if (plugin instanceof ActionCallback) {
                ((ActionCallback) plugin).onAction();
            }
        }
    }

    @Override
    public void onScroll() {
        List<PluginBase> plugins = getPlugins();

        if (plugins == null) {
            return;
        }

        for (final ReaderPlugin plugin : (List<ReaderPlugin>) (List<?>) plugins) {
            if (plugin instanceof ScrollListener) {
                ((ScrollListener) plugin).onScroll();
            }
        }
    }

    @Override
    public void onScrollEnd() {
        List<PluginBase> plugins = getPlugins();

        if (plugins == null) {
            return;
        }

        for (final ReaderPlugin plugin : (List<ReaderPlugin>) (List<?>) plugins) {
            if (plugin instanceof ScrollListener) {
                ((ScrollListener) plugin).onScrollEnd();
            }
        }
    }

    @Override
    public void onGestureSingleTapUp(MotionEvent e) {
        List<PluginBase> plugins = getPlugins();

        if (plugins == null) {
            return;
        }

        for (final ReaderPlugin plugin : (List<ReaderPlugin>) (List<?>) plugins) {
            if (plugin instanceof GestureListener) {
                ((GestureListener) plugin).onGestureSingleTapUp(e);
            }
        }
    }

    @Override
    public void onToolBarActionStart() {
        List<PluginBase> plugins = getPlugins();

        if (plugins == null) {
            return;
        }

        Log.v(TAG, "onCheckEnd");
        for (final ReaderPlugin plugin : (List<ReaderPlugin>) (List<?>) plugins) {
            if (plugin instanceof ToolBarListener) {

                if (plugin.getView() != null) {
                    plugin.getView().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ((ToolBarListener) plugin).onToolBarActionStart();
                            } catch (Exception ignored) {
                            }
                        }
                    });
                } else {
                    ((ToolBarListener) plugin).onToolBarActionStart();
                }
            }
        }
    }

    @Override
    public void onToolBarStateChanged(final boolean state) {
        List<PluginBase> plugins = getPlugins();

        if (plugins == null) {
            return;
        }

        Log.v(TAG, "onCheckEnd");
        for (final ReaderPlugin plugin : (List<ReaderPlugin>) (List<?>) plugins) {
            if (plugin instanceof ToolBarListener) {

                if (plugin.getView() != null) {
                    plugin.getView().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ((ToolBarListener) plugin).onToolBarStateChanged(state);
                            } catch (Exception ignored) {
                            }
                        }
                    });
                } else {
                    ((ToolBarListener) plugin).onToolBarStateChanged(state);
                }
            }
        }
    }

    @Override
    public void onToolBarActionEnd() {
        List<PluginBase> plugins = getPlugins();

        if (plugins == null) {
            return;
        }

        Log.v(TAG, "onCheckEnd");
        for (final ReaderPlugin plugin : (List<ReaderPlugin>) (List<?>) plugins) {
            if (plugin instanceof ToolBarListener) {

                if (plugin.getView() != null) {
                    plugin.getView().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ((ToolBarListener) plugin).onToolBarActionEnd();
                            } catch (Exception ignored) {
                            }
                        }
                    });
                } else {
                    ((ToolBarListener) plugin).onToolBarActionEnd();
                }
            }
        }
    }

}
