/*
 * Turns a single-pointer touch stream into drag and fling callbacks on an OnGestureListener.
 * onTouchEvent starts a VelocityTracker on down and reports drags only once the finger has moved
 * at least the touch slop from the last anchor. On up it turns the tracked speed into a fling if
 * the speed reaches the platform minimum. lastX and lastY are package-visible so subclasses can
 * move the anchor, and getActiveX/getActiveY are the hooks a subclass overrides to read a
 * different pointer. setListener must be called before any drag, since onDrag and onFling are
 * called without a null check.
 */
package com.nd.hy.android.reader.image.widget.photoview.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.nd.hy.android.reader.image.widget.photoview.logger.LoggerHolder;

public class BaseGestureDetector implements GestureDetector {

    private VelocityTracker velocityTracker;
    private boolean dragging;

    /**
     * Anchor of the last reported drag; it stays at the down point until dragging starts, so the
     * first delta covers the whole slop distance.
     */
    float lastX;
    float lastY;

    /**
     * Both thresholds come from ViewConfiguration already scaled for screen density.
     */
    final float touchSlop;
    final float minimumFlingVelocity;


    protected OnGestureListener listener;

    @Override
    public void setListener(OnGestureListener listener) {
        this.listener = listener;
    }

    public BaseGestureDetector(Context context) {
        final ViewConfiguration config = ViewConfiguration.get(context);
        minimumFlingVelocity = config.getScaledMinimumFlingVelocity();
        touchSlop = config.getScaledTouchSlop();
    }

    float getActiveX(MotionEvent ev) {
        return ev.getX();
    }

    float getActiveY(MotionEvent ev) {
        return ev.getY();
    }

    @Override
    public boolean isScaling() {
        return false;
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A fresh tracker is made for each gesture and released again on up or cancel.
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(ev);
                } else {
                    LoggerHolder.getInstance().info("CupcakeGestureDetector",
                        "Velocity tracker is null");
                }

                lastX = getActiveX(ev);
                lastY = getActiveY(ev);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = getActiveX(ev);
                final float y = getActiveY(ev);

                // Example: with a slop of 8, a move of (3,4) from the down point gives length 5
                // and no drag; a later move at (6,8) gives 10, so dragging starts and onDrag(6,8)
                // is sent.
                final float dx = x - lastX, dy = y - lastY;

                if (!dragging) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                if (dragging) {
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;

                    // Add the movement it to the velocityTracker.
                    if (null != velocityTracker) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (null != velocityTracker) {
                        lastX = getActiveX(ev);
                        lastY = getActiveY(ev);

                        // Compute velocity in pixels per second
                        velocityTracker.addMovement(ev);
                        // A unit of 1000 milliseconds gives velocities in pixels per second.
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();

                        // If the velocity is greater than minVelocity, perform a fling
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minimumFlingVelocity) {
                            // The sign of both velocities is flipped before they reach the
                            // listener.
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }

                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }

        // Every event is reported as consumed.
        return true;
    }
}
