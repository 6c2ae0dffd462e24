/*
 * Shows the fragment_quesiton_title layout and nothing more; onBaseCreate is empty, so it binds no
 * views and reads no arguments.
 */
package com.nd.android.bk.qa.view.create;

import android.os.Bundle;

import com.nd.android.bk.qa.R;
import com.nd.hy.android.hermes.assist.view.base.TrackAssistFragment;

public class QuestionTitleFragment extends TrackAssistFragment {

    public static QuestionTitleFragment newInstance(){
        return new QuestionTitleFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_quesiton_title;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

    }
}
