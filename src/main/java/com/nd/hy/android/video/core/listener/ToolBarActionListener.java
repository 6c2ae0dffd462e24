package com.nd.hy.android.video.core.listener;


/**
 * Hears the player's tool bar: an action starts or ends, the bar shows or hides.
 */
public interface ToolBarActionListener {

    void onToolBarActionStart();

    void onToolBarActionEnd();

    void onToolBarStateChanged(boolean isShow);
}
