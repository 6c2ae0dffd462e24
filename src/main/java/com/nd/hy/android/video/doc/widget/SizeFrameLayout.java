/*
 * FrameLayout that can be resized from code by setting its layout width and height directly.
 */
package com.nd.hy.android.video.doc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SizeFrameLayout extends FrameLayout {

    public SizeFrameLayout(Context context) {
        super(context);
    }

    public SizeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSize(int width, int height) {
        // The view must already have layout params, from a parent or set earlier; setting them
        // back makes the parent lay it out again at the new size.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
        invalidate();
    }
}
