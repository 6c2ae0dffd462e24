/*
 * Concrete row view that inflates the knowledge-point layout and attaches it to itself, so the
 * base class can then find its child views.
 */
package com.hy.up91.android.edu.view.main.v2.itemview.refreshquestion;

import android.content.Context;
import android.view.LayoutInflater;

import com.up591.android.R;

/**
 * 描述：知识点分析列表Item样式<br>
 */
public class RefreshKnowledgePointItemView extends AnswerSpreadItemView {

    public RefreshKnowledgePointItemView(Context context) {
        super(context);
    }

    @Override
    protected void getView() {
        LayoutInflater.from(context).inflate(R.layout.refresh_knowledge_point_item_v2, this, true);
    }
}
