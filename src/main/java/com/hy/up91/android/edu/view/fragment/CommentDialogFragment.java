/*
 * Message dialog whose title, content and two button labels are filled in onBaseCreate from its
 * text fields; a tap on either button runs the matching listener, if set, and then dismisses the
 * dialog.
 */
package com.hy.up91.android.edu.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nd.hy.android.commons.util.agent.DensityUtil;
import com.nd.hy.android.commons.util.agent.DeviceScreenUtils;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.up591.android.R;

/**
 * 功能：显示消息的Dialog
 */
public class CommentDialogFragment extends AssistDialogFragment implements View.OnClickListener {
    private String titleText;
    private String contentText;
    private String positiveText;
    private String negativeText;
    private CancelListener cancelListener;
    private ConfirmListener confirmListener;
    private TextView positiveView;
    private TextView negativeView;
    private TextView titleView;
    private TextView contentView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notify_dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        int windowWidth[] = DeviceScreenUtils.getScreenSize(getActivity());
        // Each resume sets the window width to the screen width minus 48dp and keeps its current
        // height; for example, 1080 px at density 3 gives 1080 - 144 = 936 px.
        if (getDialog() != null)
            getDialog().getWindow().setLayout(windowWidth[0] - DensityUtil.dip2px(getActivity(), 48f), getDialog().getWindow().getAttributes().height);
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceStateNullable) {
        titleView = (TextView) getView().findViewById(R.id.tv_title);
        contentView = (TextView) getView().findViewById(R.id.tv_content);
        // Texts and both listeners must be set before the view is created; nothing here sets them,
        // and a null listener is skipped on click.
        titleView.setText(titleText);
        contentView.setText(contentText);
        positiveView = (TextView) getView().findViewById(R.id.tv_positive);
        negativeView = (TextView) getView().findViewById(R.id.tv_negative);
        negativeView.setText(negativeText);
        positiveView.setText(positiveText);
        positiveView.setOnClickListener(this);
        negativeView.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.CommonsDialog);
    }

    @Override
    protected int getThemeResId() {
        return R.style.DialogAnimFromBottom;
    }

    @Override
    public void onClick(View v) {
        // The positive view calls onConfirm; any other view with this listener, which here is the
        // negative one, calls onCancel. The dialog closes in every case, even with no listener.
        if (v.getId() == R.id.tv_positive) {
            if (confirmListener != null)
                confirmListener.onConfirm();
        } else if (cancelListener != null)
            cancelListener.onCancel();
        this.dismissAllowingStateLoss();
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }
}
