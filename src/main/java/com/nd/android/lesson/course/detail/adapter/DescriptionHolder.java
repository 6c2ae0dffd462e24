/*
 * Shows a course description: bindData passes the string to the RichWebview's loadContent, using
 * the view found in initView.
 */
package com.nd.android.lesson.course.detail.adapter;

import android.view.View;

import com.nd.android.lesson.R;
import com.nd.hy.android.hermes.assist.view.widget.RichWebview;
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder;

public class DescriptionHolder extends BaseViewHolder<String> {

    private RichWebview webView;

    public DescriptionHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView(View itemView) {
        webView = (RichWebview) itemView.findViewById(R.id.wv_info);
    }

    @Override
    public void bindData(String description, int position) {
        webView.loadContent(description);
    }
}
