/*
 * Abstract fling scroller for the photo view. fling takes the start point, the velocity, the
 * min/max bounds and the overscroll distances; the current position is read with
 * getCurrX/getCurrY, and forceFinished stops the fling.
 */
package com.nd.hy.android.reader.image.widget.photoview.scroller;

import android.content.Context;

/**
 * Fling scroller used by the photo view; picks the platform scroller.
 */
public abstract class BaseScroller {

    public static BaseScroller getScroller(Context context) {
        // Always a ScrollerApi14, whatever the platform version.
        return new ScrollerApi14(context);
    }

    public abstract boolean computeScrollOffset();

    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
                               int minY, int maxY, int overX, int overY);

    public abstract void forceFinished(boolean finished);

    public abstract boolean isFinished();

    public abstract int getCurrX();

    public abstract int getCurrY();
}
