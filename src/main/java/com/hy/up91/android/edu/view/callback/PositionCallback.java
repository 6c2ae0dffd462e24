/*
 * Listener told the new position whenever it changes.
 */
package com.hy.up91.android.edu.view.callback;

public interface PositionCallback {
    void onPositionChanged(int position);
}
