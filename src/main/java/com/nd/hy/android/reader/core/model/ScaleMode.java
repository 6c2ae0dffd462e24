package com.nd.hy.android.reader.core.model;

/**
 * How a page is scaled to the reader view.
 */
public enum ScaleMode {
    FIT_WIDTH, FIT_HEIGHT, FIT_PAGE
}
