package com.nd.sdp.android.common.res.widget.slidingTab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Scrolling row of tab titles drawn over a SlidingTabStrip; a TabColorizer picks the indicator and
 * divider colour of each tab.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {

        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
