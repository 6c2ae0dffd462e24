/*
 * Tells the user the exam time is over and offers one button. Unlike the exit dialog, showForPaper
 * shows it for any non-null paper, whatever the answered count, passing the paper's answer result
 * through the arguments. The message is a fixed string, so the loaded result only decides whether
 * the dialog stays: a null result dismisses it. Pressing the button asks the exam scene to show
 * the score dialog and then finishes the host Activity. Back and outside taps do not close the
 * dialog.
 */
package com.nd.hy.android.exercise.exam.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.hy.android.exercise.R;
import com.nd.hy.android.exercise.exam.ExamManager;
import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.data.UserAnswerResult;
import com.nd.up91.module.exercise.utils.DialogFragmentHelper;
import com.nd.up91.module.exercise.view.base.ExerciseBaseDialogFragment;

public class DefaultExamTimeupTipsDialog extends ExerciseBaseDialogFragment implements View.OnClickListener {

    public static final String TAG = "DefaultExamTimeupTipsDialog";
    private UserAnswerResult answerResult;
    private boolean contentShown = false;
    private TextView statusTitle, contentText, leftButton;
    /**
     * Returns true only for a Back key-down, which consumes it; every other key event is left to
     * the dialog.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                return true;
            }
            return false;
        }
    };

    public static DefaultExamTimeupTipsDialog newInstance(UserAnswerResult answerResult) {
        DefaultExamTimeupTipsDialog dialog = new DefaultExamTimeupTipsDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("BkeyAnswerResult", answerResult);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Returns false only for a null paper. The answer result is captured for the factory and
     * passed on even if it is null.
     */
    public static boolean showForPaper(FragmentActivity activity, Paper paper) {
        if (paper == null) {
            return false;
        }

        activity.getSupportFragmentManager();
        final UserAnswerResult userAnswerResult = paper.getUserAnswerResult();

        DialogFragmentHelper.showDialog(activity.getSupportFragmentManager(), new DialogFragmentHelper.FragmentFactory<DialogFragment>() {
            @Override
            public DialogFragment create() {
                return DefaultExamTimeupTipsDialog.newInstance(userAnswerResult);
            }
        }, null);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ExerciseConfirmDialog);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.include_exam_timeup_confirm, null);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        statusTitle = (TextView) contentView.findViewById(R.id.tv_status_title);
        contentText = (TextView) contentView.findViewById(R.id.tv_dialog_content);
        leftButton = (TextView) contentView.findViewById(R.id.tv_left_button);


        leftButton.setOnClickListener(this);
        statusTitle.setText(R.string.str_exam_timeup);
        leftButton.setText(getString(R.string.confirm_sure));

        // Sets a fixed text, so calling it here and again in onActivityCreated gives the same
        // result.
        showTimeupContent();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setCanceledOnTouchOutside(false);
        // Only the button closes the dialog: outside taps are ignored and keyListener swallows
        // Back.
        getDialog().setOnKeyListener(keyListener);

        Bundle argus = getArguments();
        if (argus != null) {
            answerResult = (UserAnswerResult) argus.getSerializable("BkeyAnswerResult");
        }

        // dismiss does not return early, so showTimeupContent still runs afterwards.
        if (answerResult == null) {
            dismiss();
        }
        showTimeupContent();
    }

    @Override
    public void onClick(View v) {
        // This is the only button with a listener. Every click runs the score step first and then
        // dismisses the dialog.
        if (v.getId() == R.id.tv_left_button) {
            showScoreDialogAndFinish(getActivity());
        }
        dismiss();
    }
    private void showTimeupContent() {
        contentText.setText(R.string.str_exam_timeup_content);
    }

    /**
     * Any exception from showing the score dialog is swallowed. The finally block finishes the
     * Activity either way.
     */
    private static void showScoreDialogAndFinish(FragmentActivity activity) {
        try {
            ExamManager.getInstance().getExamScene().showScoreDialog(activity);
        } catch (Exception e) {
            e.getMessage();
        } finally {
            activity.finish();
        }
    }
}
