package com.nd.hy.android.plugin.frame.core.model;

/**
 * Display mode of a plugin application: inline or full screen.
 */
public enum Mode {
    NORMAL, FULL_SCREEN
}
