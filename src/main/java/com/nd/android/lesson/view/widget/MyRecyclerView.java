/*
 * RecyclerView for use inside a scrolling parent: it intercepts a touch from its children only
 * when RecyclerView itself would and the gesture detector judges the drag to be mostly vertical.
 * The gesture detector is built the same way in all three constructors, but only the attribute
 * constructor removes the fading edge.
 */
package com.nd.android.lesson.view.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 可以阻止scrollview内部recycle view滑动时候,scrollview滑动,从而解决滑动冲突
 */
public class MyRecyclerView extends RecyclerView {
    private GestureDetector gestureDetector;

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(new VerticalScrollListener());
        // 前景阴影 android:fadingEdge="none"
        this.setFadingEdgeLength(0);
    }


    public MyRecyclerView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(new VerticalScrollListener());
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(new VerticalScrollListener());
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Both checks must agree; because && short-circuits, the detector only sees events for
        // which super already wants to intercept.
        return super.onInterceptTouchEvent(e) && gestureDetector.onTouchEvent(e);
    }

    class VerticalScrollListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Ties count as vertical: distances of 3 across and 8 down return true, as do 5 and 5,
            // while 8 and 3 return false.
            return Math.abs(distanceY) >= Math.abs(distanceX);
        }
    }
}
