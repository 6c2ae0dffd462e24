/*
 * ListView whose touch input can be switched off as a whole. While enableScroll is false,
 * dispatchTouchEvent swallows every event, so neither scrolling nor taps on rows take effect.
 */
package com.up91.android.exercise.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 能禁止滑动的ListView
 */
public class DisableListView extends ListView {

    private boolean enableScroll = true;

    public DisableListView(Context context) {
        super(context);
    }

    public DisableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the event as handled, so it goes neither to the list and its rows
        // nor back to the parent.
        if (!enableScroll) {
            // 如果不能滑动
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }

    }

    public void setEnableScroll(boolean isEnableScroll) {
        this.enableScroll = isEnableScroll;
    }

}
