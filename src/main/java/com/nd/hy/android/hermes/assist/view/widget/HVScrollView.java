/*
 * Pans one oversized child in both directions with a two-finger drag and leaves single-finger
 * touches to the child. Every event goes through one gesture detector, both while intercepting and
 * once this view owns the stream. The detector's scroll callback moves this view's scroll offset,
 * clamped to the child's size. Measuring lets the child keep its own size instead of this view's.
 */
package com.nd.hy.android.hermes.assist.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds one child larger than itself; a two-finger drag scrolls the child both horizontally and
 * vertically, within its size. One finger stays with the child (the scratch pad draws with it).
 */
public class HVScrollView extends FrameLayout {

    private final GestureDetector dragDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent down, MotionEvent move, float dx, float dy) {
            // One-finger scrolls are left unhandled, and so is the case with no child.
            if (move.getPointerCount() < 2 || getChildCount() == 0) {
                return false;
            }
            View child = getChildAt(0);
            // dx and dy are the distance since the last event, so adding them moves the content
            // with the fingers. The offset stays between 0 and the child size minus the view size:
            // a child of 800 in a view of 300 gives 0 to 500. A child smaller than the view pins
            // the offset at 0.
            scrollTo(Math.max(0, Math.min(getScrollX() + (int) dx, child.getWidth() - getWidth())),
                    Math.max(0, Math.min(getScrollY() + (int) dy, child.getHeight() - getHeight())));
            return true;
        }
    });

    public HVScrollView(Context context) {
        super(context);
    }

    public HVScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        dragDetector.onTouchEvent(ev);
        // The detector sees the whole gesture from its down event on. A second pointer makes this
        // view take the stream from the child.
        return ev.getPointerCount() > 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        dragDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        // A fixed size is kept exactly, while wrap or match sizes become UNSPECIFIED, so the child
        // can grow past this view. Margins and the space already used are ignored.
        int w = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(w, h);
    }
}
