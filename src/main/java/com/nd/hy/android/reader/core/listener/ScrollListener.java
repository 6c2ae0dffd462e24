/*
 * Notified during scrolling, and again when scrolling ends.
 */
package com.nd.hy.android.reader.core.listener;

public interface ScrollListener {
    void onScroll();
    void onScrollEnd();
}
