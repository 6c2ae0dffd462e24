/*
 * Placeholder holder with no views and no binding; DetailAdapter uses it for types 9 and 22 so
 * that a fixed layout fills the slot.
 */
package com.nd.android.lesson.course.detail.adapter;

import android.view.View;

import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder;

/**
 * 占位符使用Holder
 */
public class EmptyHolder extends BaseViewHolder<Integer> {

    public EmptyHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView(View itemView) {

    }

    @Override
    public void bindData(Integer data, int position) {
    }

}
