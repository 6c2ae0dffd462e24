/*
 * Base for plugins that supply a reader's bottom panel, plus static helpers that find that panel's
 * plugin in a reader's registry under the "@+id/reader_bottom" key.
 */
package com.nd.hy.android.reader.plugins;

import android.view.LayoutInflater;
import android.view.View;

import com.nd.hy.android.plugin.frame.core.PluginBase;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.PluginManager;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.reader.Reader;

/**
 * 底部扩展
 *
 */
public abstract class BottomViewPlugin extends ReaderPlugin {

    public BottomViewPlugin(PluginContext pluginContext, PluginEntry pluginEntry) {
        super(pluginContext, pluginEntry);
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        // Inflated with no parent; onBindView stores the view first, so findViewById works inside
        // onBindBottomView.
        View view = inflater.inflate(this.getPluginEntry().layout, null);
        this.onBindView(view);
        this.onBindBottomView(view);
        return view;
    }

    protected abstract void onBindBottomView(View bottomView);

    public static class BottomViewHelper {

        public static boolean isBottomViewAvailable(String appId) {
            // The plugin context for appId must hold a Reader, or the cast fails.
            Reader reader = (Reader) PluginManager.getInstance().getPluginContext(appId).get();
            // The panel counts as available only in animated mode and only when a plugin is
            // registered under that key.
            if (reader.isWithAnimation()) {
                return reader.getPluginRegistry().getPlugin("@+id/reader_bottom") != null;
            }

            return false;
        }

        public static View createBottomView(String appId) {
            Reader reader = (Reader) PluginManager.getInstance().getPluginContext(appId).get();
            // Expects a plugin registered under the key; the animation mode is not checked here.
            PluginBase bottomViewPlugin = reader.getPluginRegistry().getPlugin("@+id/reader_bottom");

            View bottomView = bottomViewPlugin.onCreateView(LayoutInflater.from(bottomViewPlugin.getPluginContext().getContext()));
            // onCreated runs after the view is built, so it can look up child views.
            bottomViewPlugin.onCreated();
            return bottomView;
        }
    }
}
