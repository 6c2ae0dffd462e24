/*
 * Shows a notice with a title, a text and two buttons. The text travels in the arguments bundle
 * from newInstance to onBaseCreate, which binds it to the views, and onResume sets the window
 * width each time the dialog resumes. A positive click goes to the listener when one is set; every
 * other click dismisses the dialog.
 */
package com.up91.android.exercise.view.common;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.hy.android.commons.util.agent.DensityUtil;
import com.nd.hy.android.commons.util.agent.DeviceScreenUtils;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.up91.android.exercise.R;

/**
 * 通用文字对话框
 */
public class CommonNotifyDialogFragment extends AssistDialogFragment implements View.OnClickListener {
    private String title;
    private String content;
    private TextView titleView;
    private TextView contentView;
    private TextView positiveButton;
    private TextView negativeButton;
    private RelativeLayout rootLayout;
    private OnPositiveClickListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notify_dialog;
    }

    public static CommonNotifyDialogFragment newInstance(String title, String content) {
        // Title and content go into the arguments so they survive re-creation; readArguments reads
        // them back by the same keys.
        Bundle bundle = new Bundle();
        bundle.putString("DIALOG_TITLE", title);
        bundle.putString("DIALOG_CONTENT", content);

        CommonNotifyDialogFragment dialogFragment = new CommonNotifyDialogFragment();
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    public void setOnPositiveClickListener(OnPositiveClickListener listener){
        this.listener = listener;
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        title = bundle.getString("DIALOG_TITLE");
        content = bundle.getString("DIALOG_CONTENT");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The width is the first screen size value minus 48dp: on a 1080-pixel screen at a density
        // factor of 3 that is 1080 - 144 = 936 pixels; the height keeps the window's current
        // value.
        int[] screenDimen = DeviceScreenUtils.getScreenSize(getActivity());
        getDialog().getWindow().setLayout(
                screenDimen[0] - DensityUtil.dpToPx(getActivity(), 48f),
                getDialog().getWindow().getAttributes().height);
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        readArguments();

        rootLayout = (RelativeLayout) getView().findViewById(R.id.rl_dialog);
        titleView = (TextView) getView().findViewById(R.id.tv_title);
        contentView = (TextView) getView().findViewById(R.id.tv_content);

        titleView.setText(title);
        contentView.setText(content);

        positiveButton = (TextView) getView().findViewById(R.id.tv_positive);
        negativeButton = (TextView) getView().findViewById(R.id.tv_negative);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style is set in onCreate, before the dialog itself is built.
        setStyle(AssistDialogFragment.STYLE_NORMAL, R.style.CommitExerciseDlg);
        // A dialog re-created by the system has lost its listener: the fragment that showed it takes it again.
        if (listener == null && getParentFragment() instanceof OnPositiveClickListener) {
            listener = (OnPositiveClickListener) getParentFragment();
        }
    }

    @Override
    public void onClick(View v) {
        // A positive click with a listener does not dismiss the dialog; the listener must do so if
        // needed.
        if(v.getId() == R.id.tv_positive && listener != null) {
            listener.onPositiveClick();
        } else {
            dismissAllowingStateLoss();
        }
    }

    public interface OnPositiveClickListener{
        void onPositiveClick();
    }
}
