/*
 * Horizontal scroll row that hides a delete TextView (id tv_delete) past its right edge. When the
 * finger lifts, the row snaps either fully open to show that view or back to closed. The delete
 * view is looked up once, during the first measure. Each layout that changes bounds reads its
 * width again and resets the row to closed.
 */
package com.hy.up91.android.edu.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.up591.android.R;

/**
 * 侧滑删除按钮组件
 */
public class SlidingButtonView extends HorizontalScrollView {
    private int deleteWidth;
    private TextView deleteView;
    private boolean viewFound = false;

    public SlidingButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public SlidingButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!viewFound) {
            deleteView = (TextView) findViewById(R.id.tv_delete);
            viewFound = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            this.scrollTo(0, 0);
            deleteWidth = deleteView.getWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Release and cancel are consumed without reaching super, so the scroll view's own fling
        // does not run and settle alone decides the final position.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.d("SlidingButtonView", "onTouchEvent: ");
                settle();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void settle() {
        int distance = getScrollX();
        // Half the delete width is the threshold, using integer division. Example: with width 200,
        // the row opens at 100 px scrolled or more and closes at 99.
        if (distance >= deleteWidth / 2) {
            this.smoothScrollTo(deleteWidth, 0);
        } else {
            this.smoothScrollTo(0, 0);
        }
    }
}
