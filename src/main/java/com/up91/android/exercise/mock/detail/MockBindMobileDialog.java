/*
 * Collects a mobile number in a dialog and hands it to a registered callback. Once the layout is
 * created, the description is rendered from an HTML string resource and the confirm view gets the
 * click listener. A click passes the input text to the listener and then dismisses the dialog. The
 * listener must be set through setOnMobileEnteredListener before the confirm view can be clicked.
 */
package com.up91.android.exercise.mock.detail;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.hy.android.hermes.assist.view.base.BaseDialogFragment;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up91.android.exercise.R;

public class MockBindMobileDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView                  descView;

    private TextView                  applyView;

    private EditText                  mobileInput;

    private OnMobileEnteredListener listener;

    public MockBindMobileDialog() {
    }

    public static MockBindMobileDialog newInstance() {
        return new MockBindMobileDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_mock_bind_mobile;
    }

    @Override
    protected void onBaseCreate(Bundle bundle) {
        initViews();
    }

    private void initViews() {
        descView = findView(R.id.tv_dialog_des);
        applyView = findView(R.id.tv_ensure_apply);
        mobileInput = findView(R.id.et_mobile);
        applyView.setOnClickListener(this);

        descView.setText(Html.fromHtml(AppContextHolder.getString(R.string.mock_exam_bind_mobile_des)));
    }

    @Override
    public void onClick(final View view) {
        // The raw text is passed on without trimming or validation, so an empty field yields an
        // empty string.
        String mobile = mobileInput.getText().toString();
        listener.onMobileEntered(mobile);
        // Allowing state loss lets the dismissal go through even after the host has saved its
        // instance state.
        dismissAllowingStateLoss();
    }

    public void setOnMobileEnteredListener(OnMobileEnteredListener listener) {
        this.listener = listener;
    }

    public interface OnMobileEnteredListener {

        void onMobileEntered(String mobile);
    }
}
