/*
 * Pull-to-refresh layout that stops intercepting once a drag turns horizontal, so a horizontally
 * swiping child such as a ViewPager keeps the gesture until the finger lifts or the gesture is
 * cancelled.
 */
package com.nd.android.lesson.view.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

   /**
    * ViewPager下面的SwipeRefreshLayout
    */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * System touch slop in pixels, read once per instance.
     */
    private final int touchSlop;

    private float downX;
    private float downY;
    /**
     * Set once a drag is judged horizontal and cleared on down, up and cancel; while it is set,
     * every move is left to the children.
     */
    private boolean horizontalSwipeStarted;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                horizontalSwipeStarted = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                horizontalSwipeStarted = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (horizontalSwipeStarted) {
                    return false;
                }
                final float moveY = ev.getY();
                final float moveX = ev.getX();
                final float xDiff = Math.abs(moveX - downX);
                final float yDiff = Math.abs(moveY - downY);
                // Example with a slop of 16: a move of 20 across and 5 down marks a horizontal
                // swipe, 12 across stays within the slop, and 20 across with 30 down remains
                // vertical.
                if (xDiff > touchSlop && xDiff > yDiff) {
                    horizontalSwipeStarted = true;
                    return false;
                }
        }
        // Moves not judged horizontal, and all other actions, fall through to the normal refresh
        // interception.
        return super.onInterceptTouchEvent(ev);
    }

}
