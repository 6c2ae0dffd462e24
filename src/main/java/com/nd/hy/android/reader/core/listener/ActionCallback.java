/*
 * Single no-argument callback fired when an action occurs.
 */
package com.nd.hy.android.reader.core.listener;

public interface ActionCallback {
    void onAction();
}
