/*
 * Extends SwipeRefreshLayout so it stops intercepting a gesture once the finger has drifted
 * sideways from its down point by more than the touch slop plus 60 px. This lets child views keep
 * horizontal drags, while all other events go through the normal interception logic.
 */
package com.nd.hy.android.hermes.assist.view.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {

    private int touchSlop;

    private float downX;

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            break;
        case MotionEvent.ACTION_MOVE:
            float eventX = event.getX();
            float xDiff = Math.abs(eventX - downX);
            // The drift is measured from the down point, not from the previous move, so slow
            // sideways movement accumulates.
            if (xDiff > touchSlop +60) {
                return false;
            }
            break;
        }

        return super.onInterceptTouchEvent(event);
    }
}
