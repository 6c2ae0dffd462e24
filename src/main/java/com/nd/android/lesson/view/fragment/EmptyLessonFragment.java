/*
 * Shows the empty classroom page: the empty-lesson layout, with the header titled by the classroom
 * string and the back button hidden.
 */
package com.nd.android.lesson.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.hy.android.hermes.assist.view.base.BaseFragment;

public class EmptyLessonFragment extends BaseFragment {
    private TextView titleText;
    private ImageView backButton2;

    @Override
    protected int getLayoutId() {
        return R.layout.empty_lesson;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        backButton2 = (ImageView) findView(R.id.btn_back);
        titleText = (TextView) findView(R.id.tv_header_title);
        titleText.setText(R.string.classroom);
        backButton2.setVisibility(View.GONE);
    }
}
