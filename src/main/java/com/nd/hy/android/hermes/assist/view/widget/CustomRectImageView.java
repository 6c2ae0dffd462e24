package com.nd.hy.android.hermes.assist.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The course cover on the buy screen: an ImageView shown as a plain rectangle (written to fit its
 * one caller, CourseBuyActivity, which loads the course picture into it).
 */
public class CustomRectImageView extends ImageView {

    public CustomRectImageView(Context context) {
        super(context);
    }

    public CustomRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
