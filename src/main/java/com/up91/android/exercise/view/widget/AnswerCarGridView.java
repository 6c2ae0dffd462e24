/*
 * Grid that grows to show every cell. Its measure pass replaces the parent's height limit with a
 * very large AT_MOST bound, so the grid reports the full height of all rows.
 */
package com.up91.android.exercise.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 用于显示答题卡的GridView
 */
public class AnswerCarGridView extends GridView {
    public AnswerCarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnswerCarGridView(Context context) {
        super(context);
    }

    public AnswerCarGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 按内容展开全部高度
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The size is shifted right by two because a MeasureSpec keeps its mode in the top two
        // bits.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

}
