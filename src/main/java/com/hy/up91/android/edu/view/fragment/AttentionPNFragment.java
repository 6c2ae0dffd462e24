/*
 * Shows a hint built from R.string.click_btn_copy with AppConfig.updateUrl filled in, plus a
 * button whose click is forwarded to the host activity's onCopy. The host is checked once in
 * onBaseCreate, so it must implement CopyCallback by then.
 */
package com.hy.up91.android.edu.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hy.up91.android.edu.base.config.AppConfig;
import com.hy.up91.android.edu.view.callback.CopyCallback;
import com.nd.hy.android.hermes.assist.view.base.TrackAssistFragment;
import com.up591.android.R;

/**
 * 功能：复制微信号并关注的 Fragment
 */
public class AttentionPNFragment extends TrackAssistFragment implements View.OnClickListener {
    /**
     * Host activity supplies copyListener by implementing CopyCallback; without it a click does nothing.
     */
    TextView copyHintView;
    Button copyButton;
    private CopyCallback copyListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_attention_pn;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceStateNullable) {

        copyHintView = (TextView) findView(R.id.tv_click_copy);
        copyButton = (Button) findView(R.id.btn_copy_and_to_weixin);
        copyHintView.setText(String.format(getString(R.string.click_btn_copy), AppConfig.updateUrl));
        copyButton.setOnClickListener(this);
        // The instanceof check avoids a ClassCastException for hosts that do not implement
        // CopyCallback.
        if (getActivity() instanceof CopyCallback) {
            copyListener = (CopyCallback) getActivity();
        }
    }

    @Override
    public void onClick(View v) {
        // The id is checked as well, so only the copy button triggers onCopy even if this listener
        // is attached to other views.
        if (v.getId() == R.id.btn_copy_and_to_weixin && copyListener != null) {
            copyListener.onCopy();
        }
    }
}
