/*
 * Builds a row of four identical dots: a LinearLayout that adds four plain views, each 4 dp square
 * with the circle drawable as background.
 */
package com.up91.android.exercise.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nd.hy.android.hermes.assist.util.DisplayUtil;
import com.up91.android.exercise.R;

/**
 * 由四个圆点组成的字体大小切换视图.
 */
public class ToggleFontSizeView extends LinearLayout {

    private Context context;

    public ToggleFontSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        getView();
    }

    /**
     * Children are added in order from font1 to font4, so they appear in that order along the
     * layout's orientation.
     */
    private void getView() {
        View font1 = new View(context);
        View font2 = new View(context);
        View font3 = new View(context);
        View font4 = new View(context);
        // DisplayUtil converts 4 dp to pixels for the current screen, so the dots keep the same
        // physical size across densities.
        font1.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtil.dip2px(context, 4),DisplayUtil.dip2px(context, 4)));
        font2.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtil.dip2px(context, 4),DisplayUtil.dip2px(context, 4)));
        font3.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtil.dip2px(context, 4),DisplayUtil.dip2px(context, 4)));
        font4.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtil.dip2px(context, 4),DisplayUtil.dip2px(context, 4)));
        font1.setBackgroundResource(R.drawable.circle_view_bg);
        font2.setBackgroundResource(R.drawable.circle_view_bg);
        font3.setBackgroundResource(R.drawable.circle_view_bg);
        font4.setBackgroundResource(R.drawable.circle_view_bg);
        addView(font1);
        addView(font2);
        addView(font3);
        addView(font4);
    }


}
