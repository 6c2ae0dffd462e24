package com.nd.hy.android.reader.core.listener;

/**
 * A plugin that hears the reader's single taps (through the dispatcher's GestureListener events).
 */
public interface OnReaderGestureListener extends GestureListener {
}
