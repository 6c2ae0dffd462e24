/*
 * Draws a thin divider over the bottom edge of each attached child of the RecyclerView, in the
 * theme's divider color. The left inset depends on the child's tag: 150dp for views tagged as
 * books and 15dp for views tagged as courses. The line under the last attached child spans the
 * full width.
 */
package com.nd.android.lesson.course.book.all;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.nd.android.lesson.R;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

/**
 * 教材之间间隔效果
 */

public class BookDividerDecoration extends RecyclerView.ItemDecoration {

    private Paint paint = new Paint();
    private float dividerHeight;

    public BookDividerDecoration() {
        paint.setColor(ThemeManager.getThemeColor(R.attr.color_common_divider));
        // 0.5dp converted to pixels; for example, at a display density of 2.0 this gives 1px.
        dividerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                0.5f, AppContextHolder.getContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int childCount = parent.getChildCount();
        // leftStart is declared outside the loop, so a child whose tag matches neither string
        // keeps the inset of the child before it.
        int leftStart = 0;
        for (int i=0; i < childCount; i++) {
            View childAt = parent.getChildAt(i);
            if (AppContextHolder.getString(R.string.tag_book_view).equals(childAt.getTag())) {
                leftStart = CommonUtils.convertDpToPx(AppContextHolder.getContext(),150);
            }else if(AppContextHolder.getString(R.string.tag_course_view).equals(childAt.getTag())){
                leftStart = CommonUtils.convertDpToPx(AppContextHolder.getContext(),15);
            }
            // This means the last child currently attached to the parent, not necessarily the last
            // item of the data.
            if (i + 1 == childCount)//最后一个
                leftStart = 0;
            // The rect covers the bottom dividerHeight pixels inside the child, from the parent's
            // left padding plus the inset to the parent's full width.
            c.drawRect(parent.getPaddingLeft() + leftStart, childAt.getBottom() - dividerHeight,
                    parent.getWidth(), childAt.getBottom(), paint);
        }
    }

}
