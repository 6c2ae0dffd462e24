package com.nd.hy.android.reader.core.listener;

/**
 * A render plugin that hears page scrolling (through the dispatcher's ScrollListener events).
 */
public interface OnRenderScrollListener extends ScrollListener {
}
