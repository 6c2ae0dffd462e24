package com.nd.android.lesson.course.mine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that intercepts every touch event, so its children never receive them.
 */
public class RulerRelativeLayout extends RelativeLayout {
    public RulerRelativeLayout(Context context,
                           AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true here takes the whole touch stream for this layout, so child views never
        // get clicks or scrolls.
        return true;
    }

}
