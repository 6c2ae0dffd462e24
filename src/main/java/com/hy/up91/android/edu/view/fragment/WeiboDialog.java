/*
 * A bottom-sliding dialog. The base class takes its layout and theme from the two overrides.
 * onBaseCreate puts AppConfig.pingUrl into the name text and makes the close text dismiss the
 * dialog.
 */
package com.hy.up91.android.edu.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hy.up91.android.edu.base.config.AppConfig;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.up591.android.R;

/**
 * 功能：关注微博的 dialog（About 页的微博行打开它），显示微博名，点关闭收起
 */
public class WeiboDialog extends AssistDialogFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_weibo;
    }

    @Override
    protected int getThemeResId() {
        return R.style.DialogAnimFromBottom;
    }

    /**
     * The dialog's view must already exist when this runs. Otherwise getView() returns null and
     * both lookups below throw.
     */
    @Override
    protected void onBaseCreate(Bundle savedInstanceStateNullable) {
        ((TextView) getView().findViewById(R.id.tv_weibo_name)).setText(AppConfig.pingUrl);
        getView().findViewById(R.id.tv_weibo_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
