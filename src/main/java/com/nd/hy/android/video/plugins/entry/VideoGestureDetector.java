/*
 * Turns raw touches into gesture callbacks on the listener registered for an app id. It looks the
 * listener up in GestureListenerRegistry on every call. dispatchTouch reports down and up events
 * as gesture start and end, then feeds the event to Android's GestureDetector. The detector
 * forwards single taps and scrolls; fling, long press and show press are not forwarded.
 */
package com.nd.hy.android.video.plugins.entry;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.nd.hy.android.video.core.GestureListenerRegistry;

public class VideoGestureDetector implements GestureDetector.OnGestureListener {

    private Context context;
    private GestureDetector gestureDetector;
    private String appId;

    public VideoGestureDetector(Context context, String appId) {
        this.context = context;
        this.appId = appId;
        gestureDetector = new GestureDetector(this.context, this);
    }

    public boolean dispatchTouch(MotionEvent event) {
        // Start and end are reported before the detector runs, so the listener sees the start
        // before any tap or scroll callback for that gesture.
        if (event.getAction() == MotionEvent.ACTION_UP){
            GestureListenerRegistry.getListener(appId).onGestureEnd(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            GestureListenerRegistry.getListener(appId).onGestureStart(event);
        }
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return GestureListenerRegistry.getListener(appId).onGestureSingleTab(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return GestureListenerRegistry.getListener(appId).onGestureProgress(e1, e2, distanceX, distanceY);
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

}
