/*
 * Receives a zoom scale broadcast by the page at a position.
 */
package com.nd.hy.android.reader.image.widget.listener;

public interface ScaleSyncListener
{
    void onScaleChanged(int position, float scale);
}
