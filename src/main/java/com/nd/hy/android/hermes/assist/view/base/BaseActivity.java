package com.nd.hy.android.hermes.assist.view.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nd.hy.android.hermes.assist.R;

/**
 * Assist screen with the common header bar (include_headerbar): a back button that closes the
 * screen and a title. The layout of getLayoutId() is set in afterCreate (AssistActivity); then, when
 * the frame is ready, subclasses fill their screen in setupContent, onCreateContent and initData, in
 * that order, or override onBaseCreate.
 */
public abstract class BaseActivity extends AssistActivity {

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        super.onBaseCreate(savedInstanceState);
        setupContent(savedInstanceState);
        onCreateContent(savedInstanceState);
        initData(savedInstanceState);
    }

    protected void setupContent(Bundle savedInstanceState) {
    }

    protected void onCreateContent(Bundle savedInstanceState) {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    /** Makes the header's back button close the screen. */
    protected void initHeader() {
        View back = findViewById(R.id.ib_header_left);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }
    }

    protected void setTitleText(String title) {
        TextView titleView = (TextView) findViewById(R.id.tv_header_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /** The screen's title, in the header bar when the screen has one. */
    protected void setHeaderTitle(CharSequence title) {
        TextView titleView = (TextView) findViewById(R.id.tv_header_title);
        if (titleView != null) {
            titleView.setText(title);
        } else {
            setTitle(title);
        }
    }
}
