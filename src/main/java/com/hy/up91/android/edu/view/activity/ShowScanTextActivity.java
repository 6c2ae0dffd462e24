/*
 * start puts the text in an intent extra and launches the activity; onCreateContent reads it back
 * into tv_content under the scan result title.
 */
package com.hy.up91.android.edu.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.nd.hy.android.hermes.assist.view.base.BaseActivity;
import com.up591.android.R;

/**
 * Shows a scanned code that is no link as plain, selectable text.
 */
public class ShowScanTextActivity extends BaseActivity {

    /**
     * The extra key shared by start and onCreateContent.
     */
    private static final String EXTRA_TEXT = "scan_text";

    public static void start(Context context, String text) {
        Intent intent = new Intent(context, ShowScanTextActivity.class);
        intent.putExtra(EXTRA_TEXT, text);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show_text;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        initHeader();
        setHeaderTitle(getString(R.string.scan_result_title));
        TextView content = findView(R.id.tv_content);
        // If the activity is started without this extra, getStringExtra returns null and the text
        // view stays empty.
        content.setText(getIntent().getStringExtra(EXTRA_TEXT));
    }
}
