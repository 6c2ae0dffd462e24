package com.nd.hy.android.plugin.frame.core.indicator;

/**
 * Indicator that decides only the visibility; the layout is the entry's own.
 */
public abstract class VisibilityIndicator extends PluginIndicator {
}
