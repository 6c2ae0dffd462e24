/*
 * Document view that takes over single-finger drags from its children once the finger has moved 5
 * px from where it went down; every other touch goes through the parent class's interception.
 */
package com.nd.android.lesson.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.gensee.view.GSDocViewGx;

public class CustomGsDocView extends GSDocViewGx{

    public CustomGsDocView(Context context) {
        super(context);
    }

    public CustomGsDocView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGsDocView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Down position of the current gesture in this view's coordinates, updated only on
     * ACTION_DOWN.
     */
    private float lastTouchX;
    private float lastTouchY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves with more than one finger skip the drag check and fall through to super.
                if(ev.getPointerCount() > 1) {
                    break;
                }
                float deltaX = Math.abs(ev.getX() - lastTouchX);
                float deltaY = Math.abs(ev.getY() - lastTouchY);
                // Example: down at (100,100), a move to (103,106) gives deltaY 6 ≥ 5 and is
                // intercepted, while a move to (103,103) is not.
                if (deltaX >= 5 || deltaY >= 5) {
                    return true;
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);

    }
}
