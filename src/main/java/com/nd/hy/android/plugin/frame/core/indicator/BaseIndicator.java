package com.nd.hy.android.plugin.frame.core.indicator;

/**
 * Indicator that may pick the layout and the visibility.
 */
public abstract class BaseIndicator extends PluginIndicator {
}
