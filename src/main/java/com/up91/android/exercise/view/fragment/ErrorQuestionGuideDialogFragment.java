/*
 * Full-width guide overlay for the missed-question screen that closes when its root layout is
 * tapped. newInstance stores a GuideType in the arguments, onBaseCreate reads it back and wires
 * the click, and onCreateDialog sets the window gravity.
 */
package com.up91.android.exercise.view.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.up91.android.exercise.R;
import com.up91.android.exercise.service.model.GuideType;

public class ErrorQuestionGuideDialogFragment extends AssistDialogFragment implements View.OnClickListener {

    private static final String TAG = "LLL" + ErrorQuestionGuideDialogFragment.class.getName();
    private GuideType guideType;
    private RelativeLayout guideLayout;

    @Override
    protected int getThemeResId() {
        // Returns 0; the dialog style comes from setStyle in onCreate instead.
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dialog_error_question_guide;
    }

    public static ErrorQuestionGuideDialogFragment newInstance(GuideType guideType) {
        final Bundle arguments = new Bundle();
        arguments.putSerializable("GUIDE_TYPE", guideType);
        final ErrorQuestionGuideDialogFragment fragment = new ErrorQuestionGuideDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }


    private void readGuideType() {
        final Bundle arguments = getArguments();
        // Assumes arguments were set through newInstance; there is no null check on the bundle.
        guideType = (GuideType) arguments.getSerializable("GUIDE_TYPE");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.GuideUserDlg);
    }

    @Override
    protected void onBaseCreate(final Bundle savedInstanceState) {
        readGuideType();
        guideLayout = (RelativeLayout) this.getView().findViewById(R.id.rl_error_question_guide);
        guideLayout.setOnClickListener(this);
    }

    /**
     * 重写Dialog的onCreateDialog方法，设置Dialog的位置
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.FILL_HORIZONTAL;
        dialog.getWindow().setAttributes(params);

        return dialog;
    }

    @Override
    public void onClick(final View v) {
        // dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss throws after
        // the host's state has been saved.
        this.dismissAllowingStateLoss();
    }
}
