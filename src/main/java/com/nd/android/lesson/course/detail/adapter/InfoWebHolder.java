/*
 * Renders an HTML string payload in a RichWebview. Each bind passes the item's string to loadHtml,
 * so the content is loaded again whenever the row is rebound.
 */
package com.nd.android.lesson.course.detail.adapter;

import android.view.View;

import com.nd.android.lesson.R;
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder;
import com.nd.hy.android.hermes.assist.view.widget.RichWebview;

public class InfoWebHolder extends BaseViewHolder<String> {

    private RichWebview webView;

    public InfoWebHolder(View view) {
        super(view);
    }

    @Override
    protected void initView(View itemView) {
        webView = (RichWebview) itemView.findViewById(R.id.wv_info);
    }

    @Override
    public void bindData(String data, int position) {
        webView.loadHtml(data);
    }

}
