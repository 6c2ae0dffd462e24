/*
 * Notified of toolbar show or hide, and of toolbar action start and end.
 */
package com.nd.hy.android.reader.core.listener;

public interface ToolBarListener {
    void onToolBarStateChanged(boolean showing);

    void onToolBarActionStart();

    void onToolBarActionEnd();
}
