package com.nd.hy.android.plugin.frame.core;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.nd.hy.android.plugin.frame.core.indicator.PluginIndicator;
import com.nd.hy.android.plugin.frame.core.model.Mode;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;

/**
 * A plugin: a piece of an application with an optional view, created by the container from its
 * configuration entry and driven through the life-cycle callbacks below (all no-ops here).
 */
public abstract class BasePlugin {

    private final PluginContext pluginContext;
    private final PluginEntry pluginEntry;
    private View contentView;
    private int layoutId;

    public BasePlugin(PluginContext pluginContext, PluginEntry pluginEntry) {
        this.pluginContext = pluginContext;
        this.pluginEntry = pluginEntry;
    }

    public PluginContext getPluginContext() {
        return pluginContext;
    }

    public PluginEntry getPluginEntry() {
        return pluginEntry;
    }

    public String getId() {
        return pluginEntry.id;
    }

    public String getAppId() {
        return pluginContext.getAppId();
    }

    public Context getContext() {
        return pluginContext.getContext();
    }

    public FragmentManager getFragmentManager() {
        return pluginContext.getFragmentManager();
    }

    public void onAttach() {
    }

    /**
     * Inflates the layout the indicator picks, or else the entry's layout; null when there is none.
     */
    public View onCreateView(LayoutInflater inflater) {
        layoutId = genLayoutId();
        if (layoutId == 0) {
            return null;
        }
        return inflater.inflate(layoutId, null);
    }

    public int genLayoutId() {
        PluginIndicator indicator = pluginEntry.indicator;
        return indicator != null ? indicator.genLayoutId((PluginBase) this) : pluginEntry.layout;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void onBindView(View view) {
    }

    public void onCreated() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onUnLoad() {
    }

    public void onModeChanged(Mode oldMode) {
    }

    public void onBackPressed() {
    }

    /**
     * Called before the application is destroyed; the result is not used by the container.
     */
    public boolean onBeforeAppDestroy() {
        return false;
    }

    /**
     * Called once all plugins of the application are loaded and created.
     */
    public void onAppStart() {
    }

    public void onAppDestroy() {
    }

    public void setContentView(View view) {
        this.contentView = view;
    }

    public View getContentView() {
        return contentView;
    }

    public void show() {
        if (contentView == null && !pluginEntry.visible) {
            pluginEntry.visible = true;
            pluginContext.getContainer().attachPluginView((PluginBase) this);
        }
        if (contentView != null) {
            // The entry may have been moved or resized since the view was added.
            if (contentView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                params.width = pluginEntry.width;
                params.height = pluginEntry.height;
                params.gravity = pluginEntry.gravity;
                params.leftMargin = pluginEntry.left;
                params.topMargin = pluginEntry.top;
                contentView.setLayoutParams(params);
            }
            contentView.setVisibility(View.VISIBLE);
        }
        pluginEntry.visible = true;
    }

    public void hide() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        pluginEntry.visible = false;
    }

    public boolean isVisible() {
        return contentView != null ? contentView.getVisibility() == View.VISIBLE : pluginEntry.visible;
    }

    /**
     * Shows or hides the plugin as its indicator says for the current mode.
     */
    public void applyIndicator() {
        PluginIndicator indicator = pluginEntry.indicator;
        if (indicator == null) {
            return;
        }
        if (indicator.isVisible((PluginBase) this)) {
            show();
        } else {
            hide();
        }
    }

    public int getAppWidth() {
        return pluginContext.getContainer().getPluginState();
    }

    public int getAppHeight() {
        return pluginContext.getContainer().getPluginCode();
    }

    public int[] getLocationOnScreen() {
        return pluginContext.getContainer().getPluginIds();
    }
}
