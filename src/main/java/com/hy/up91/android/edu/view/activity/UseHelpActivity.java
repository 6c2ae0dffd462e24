/*
 * Reuses the activity_show_text layout and fills tv_content with a fixed help string resource
 * under the help title; launch starts the activity with no extras.
 */
package com.hy.up91.android.edu.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.nd.hy.android.hermes.assist.view.base.BaseActivity;
import com.up591.android.R;

/**
 * How to use the scanner: what codes it reads and what it does with them.
 */
public class UseHelpActivity extends BaseActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, UseHelpActivity.class));
    }

    @Override
    protected int getLayoutId() {
        // The same layout as ShowScanTextActivity, which also fills only tv_content.
        return R.layout.activity_show_text;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        initHeader();
        setHeaderTitle(getString(R.string.scan_use_help));
        TextView content = findView(R.id.tv_content);
        content.setText(R.string.scan_use_help_content);
    }
}
