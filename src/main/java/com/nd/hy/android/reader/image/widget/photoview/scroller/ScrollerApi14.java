/*
 * OverScrollerWrapper variant for API 14 and up whose computeScrollOffset calls the OverScroller
 * directly, skipping the started-flag step.
 */
package com.nd.hy.android.reader.image.widget.photoview.scroller;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ScrollerApi14 extends OverScrollerWrapper {

    public ScrollerApi14(Context context) {
        super(context);
    }

    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

}
