/*
 * Wraps a ToolBarActionListener so that its onToolBarActionStart callback can be passed around as
 * a Runnable; each run makes that call on the same listener.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.video.core.listener.ToolBarActionListener;

final class ToolBarStartRunnable implements Runnable {

    private final ToolBarActionListener listener;

    private ToolBarStartRunnable(ToolBarActionListener listener) {
        this.listener = listener;
    }

    public static Runnable create(ToolBarActionListener listener) {
        return new ToolBarStartRunnable(listener);
    }

    @Override
    public void run() {
        listener.onToolBarActionStart();
    }
}
