/*
 * Container that rejects every touch: dispatchTouchEvent returns false without calling super, so
 * neither it nor its children receive events.
 */
package com.nd.android.lesson.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CustomGsSmallView extends RelativeLayout{

    public CustomGsSmallView(Context context) {
        super(context);
    }

    public CustomGsSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGsSmallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Not reached through this class's own dispatch, because dispatchTouchEvent never calls super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
