/*
 * Shows only an empty-state message. On creation it inflates the vs_empty stub and makes it
 * visible. It then puts the no-data icon above the text that says there is no mock exam.
 */
package com.up91.android.exercise.mock.history;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.nd.hy.android.hermes.assist.view.base.AssistFragment;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up91.android.exercise.R;

/**
 * 历史模拟卷
 */
public class HistoryMockExamFragment extends AssistFragment {

    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history_mock_exam;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        showEmptyView();
    }

    private void showEmptyView() {
        ViewStub vs = findView(R.id.vs_empty);
        // The stub is inflated only when it is found. Otherwise emptyView must already be set,
        // because the next line dereferences it.
        if (vs != null) {
            emptyView = vs.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);
        TextView tv = findView(R.id.tv_empty);
        Drawable d = AppContextHolder.getContext().getResources().getDrawable(R.drawable.ic_no_book_data);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // to the drawable's minimum size first.
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        tv.setCompoundDrawables(null, d, null, null);
        tv.setText(R.string.current_no_mock_exam);
    }
}
