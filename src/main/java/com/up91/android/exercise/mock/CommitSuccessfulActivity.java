/*
 * Shows the confirmation screen after a mock exam is submitted, titled with the exam name. start()
 * puts the title under the MOCK_EXAM_TITLE extra, which the @Restore field reads back. initData
 * calls super first so that the field is filled before setTitleText uses it.
 */
package com.up91.android.exercise.mock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.view.base.BaseActivity;
import com.up91.android.exercise.R;

public class CommitSuccessfulActivity extends BaseActivity {

    @Restore("MOCK_EXAM_TITLE")
    private String mTitle;

    public static void start(Context context, String title) {
        Intent intent = new Intent(context, CommitSuccessfulActivity.class);
        intent.putExtra("MOCK_EXAM_TITLE", title);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_commit_mock_successful;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        initHeader();
        setTitleText(mTitle);
    }
}
