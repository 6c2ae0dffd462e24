package com.nd.hy.android.hermes.assist.view.base;

import android.os.Bundle;

/**
 * A hermes assist activity whose subclasses fill their screen in one hook once the layout is set
 * (written by r10 from its callers, e.g. the lesson evaluation and share screens): the layout of
 * getLayoutId() is set in afterCreate (AssistActivity), then, when the frame is ready, setupContent and
 * onCreateContent run in that order.
 */
public abstract class BaseActivity extends AssistActivity {

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        super.onBaseCreate(savedInstanceState);
        setupContent(savedInstanceState);
        onCreateContent(savedInstanceState);
    }

    protected void setupContent(Bundle savedInstanceState) {
    }

    protected void onCreateContent(Bundle savedInstanceState) {
    }

    /** The screen's title. */
    protected void setHeaderTitle(CharSequence title) {
        setTitle(title);
    }
}
