/*
 * Reads the theme's listDivider drawable once. It uses the divider's intrinsic height as a gap on
 * the right and bottom of each item, then paints the divider into those gaps. When the theme has
 * no divider drawable, the offsets are zero and nothing is drawn.
 */
package com.nd.hy.android.hermes.assist.view.layoutmanager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider below and to the right of every item of a RecyclerView (written to
 * fit its caller, the lesson course selection list).
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public GridDividerItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    private int size() {
        // A height of 0 or -1 (no intrinsic size) is raised to 1 px so the gap stays visible. The
        // same thickness is used for the horizontal and vertical strips; a height of 2 gives
        // offsets (0, 0, 2, 2).
        return divider == null ? 0 : Math.max(1, divider.getIntrinsicHeight());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, size(), size());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int size = size();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The bottom strip runs size pixels past the right edge to fill the corner where the
            // two strips meet. For example, a child spanning x 0..100 with bottom 50 and size 2
            // gets bounds (0, 50, 102, 52).
            divider.setBounds(child.getLeft(), child.getBottom(), child.getRight() + size, child.getBottom() + size);
            divider.draw(c);
            // The right strip covers only the child's own height; the corner below it is already
            // painted by the bottom strip.
            divider.setBounds(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom());
            divider.draw(c);
        }
    }
}
