/*
 * A static row with a single behaviour: a click listener, set once when its view is looked up,
 * that posts the "CHANGE_TAB_TO_CATALOG" event on EventBus2. Binding ignores its Integer payload.
 */
package com.nd.android.lesson.course.detail.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import com.nd.android.lesson.R;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder;

public class CatalogHolder extends BaseViewHolder<Integer> {

    private RelativeLayout catalogLayout;

    public CatalogHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView(View itemView) {
        catalogLayout = (RelativeLayout) itemView.findViewById(R.id.rl_course_catalog);
        catalogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus2.post("CHANGE_TAB_TO_CATALOG");
            }
        });
    }

    /**
     * Nothing changes per item, because DetailAdapter sets this row's header text when it creates
     * the holder.
     */
    @Override
    public void bindData(Integer data, int position) {

    }
}
