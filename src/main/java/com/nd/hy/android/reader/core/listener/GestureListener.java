/*
 * Receives the MotionEvent of a single tap-up gesture.
 */
package com.nd.hy.android.reader.core.listener;

import android.view.MotionEvent;

public interface GestureListener {
    void onGestureSingleTapUp(MotionEvent e);
}
