package com.nd.hy.android.plugin.frame.core.model;

import android.view.ViewGroup;

import com.nd.hy.android.plugin.frame.core.indicator.PluginIndicator;

import java.io.Serializable;

/**
 * One plugin line of a configuration file: its id, class, layout and where its view goes.
 */
public class PluginEntry implements Serializable {

    public String id;
    public String name;
    public int layout;
    public int width = ViewGroup.LayoutParams.MATCH_PARENT;
    public int height = ViewGroup.LayoutParams.MATCH_PARENT;
    public int gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;
    public int left;
    public int top;
    /** Id of the frame (in an earlier plugin's view) the view goes into; 0: the plugin area. */
    public int container;
    public boolean modal;
    public boolean relativeToContext = true;
    public boolean visible = true;
    public transient PluginIndicator indicator;
}
