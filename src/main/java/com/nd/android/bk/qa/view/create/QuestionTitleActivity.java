/*
 * Hosts QuestionTitleFragment as its single fragment, passing the launching Intent's extras
 * through unchanged as the fragment's arguments.
 */
package com.nd.android.bk.qa.view.create;

import android.support.v4.app.Fragment;

import com.nd.hy.android.hermes.assist.view.base.AssistSingleFragmentActivity;

public class QuestionTitleActivity
        extends AssistSingleFragmentActivity {


    @Override
    protected Fragment createFragment() {
        final QuestionTitleFragment fragment = QuestionTitleFragment.newInstance();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
