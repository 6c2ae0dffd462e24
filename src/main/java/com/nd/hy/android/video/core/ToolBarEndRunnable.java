/*
 * Wraps a ToolBarActionListener so that its onToolBarActionEnd callback can be passed around as a
 * Runnable; each run makes that call on the same listener.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.video.core.listener.ToolBarActionListener;

final class ToolBarEndRunnable implements Runnable {

    private final ToolBarActionListener listener;

    private ToolBarEndRunnable(ToolBarActionListener listener) {
        this.listener = listener;
    }

    public static Runnable create(ToolBarActionListener listener) {
        return new ToolBarEndRunnable(listener);
    }

    @Override
    public void run() {
        listener.onToolBarActionEnd();
    }
}
