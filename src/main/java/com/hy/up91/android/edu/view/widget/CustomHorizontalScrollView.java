/*
 * Horizontal scroll view that passes every scroll offset change to one optional listener, so
 * callers can react to the current and previous offsets. The setter replaces any earlier listener,
 * and passing null stops the callbacks.
 */
package com.hy.up91.android.edu.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 可以获得滚动偏移量的水平滚动组建
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {
    private OnScrollListener scrollListener;

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public void setOnScrollChangeListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        // The parent update runs first, so the listener sees the view already at (x, y). With no
        // listener set, the change is only applied.
        if (scrollListener != null)
            scrollListener.onScrolled(x, y, oldX, oldY);
    }

    public interface OnScrollListener {
        void onScrolled(int x, int y, int oldX, int oldY);
    }
}
