/*
 * Asks the user to confirm leaving an exam paper. If no question has been answered, showForPaper
 * skips the dialog and exits at once; otherwise it shows the dialog with the paper's answer
 * result. The result reaches the dialog through its argument bundle and is read in
 * onActivityCreated. refreshContent is called from both initView and onActivityCreated; it writes
 * the answered-count message once, and only after a result is loaded. Confirming notifies
 * ExamManager that the current paper was exited and finishes the host Activity. Back and outside
 * taps do not close the dialog.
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
import com.nd.up91.module.exercise.data.NotifyStatus;
import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.data.UserAnswerResult;
import com.nd.up91.module.exercise.utils.DialogFragmentHelper;
import com.nd.up91.module.exercise.view.base.ExerciseBaseDialogFragment;

public class DefaultExamExitConfirmDialog extends ExerciseBaseDialogFragment implements View.OnClickListener {

    public static final String TAG = "DefaultExamExitConfirmDialog";
    private UserAnswerResult answerResult;
    /**
     * Set once the message is written, so later refreshContent calls do nothing.
     */
    private boolean contentShown = false;
    private TextView statusTitle, contentText, leftButton, rightButton;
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

    /**
     * Stores the result under "BkeyAnswerResult", the key that onActivityCreated reads back.
     */
    public static DefaultExamExitConfirmDialog newInstance(UserAnswerResult answerResult) {
        DefaultExamExitConfirmDialog dialog = new DefaultExamExitConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("BkeyAnswerResult", answerResult);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Returns false only for a null paper. It returns true both when the dialog is shown and when
     * the Activity is finished directly.
     */
    public static boolean showForPaper(FragmentActivity activity, Paper paper) {
        if (paper == null) {
            return false;
        }

        activity.getSupportFragmentManager();
        final UserAnswerResult userAnswerResult = paper.getUserAnswerResult();
        // With zero answered questions, it notifies the exit and finishes immediately without
        // asking.
        if (userAnswerResult.getDoneCnt() == 0) {
            notifyExitAndFinish(activity);
            return true;
        }

        // The factory defers building the dialog to DialogFragmentHelper. The captured result is
        // final so that the anonymous class can use it.
        DialogFragmentHelper.showDialog(activity.getSupportFragmentManager(), new DialogFragmentHelper.FragmentFactory<DialogFragment>() {
            @Override
            public DialogFragment create() {
                return DefaultExamExitConfirmDialog.newInstance(userAnswerResult);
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
        return inflater.inflate(R.layout.include_exercise_confirm, null);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        statusTitle = (TextView) contentView.findViewById(R.id.tv_status_title);
        contentText = (TextView) contentView.findViewById(R.id.tv_dialog_content);
        leftButton = (TextView) contentView.findViewById(R.id.tv_left_button);
        rightButton = (TextView) contentView.findViewById(R.id.tv_right_button);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        statusTitle.setText(R.string.confirm_exit);
        leftButton.setText(getString(R.string.confirm_cancel));
        rightButton.setText(getString(R.string.confirm_sure));
        refreshContent();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the buttons close the dialog: outside taps are ignored and keyListener swallows
        // Back.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(keyListener);

        Bundle argus = getArguments();
        if (argus != null) {
            answerResult = (UserAnswerResult) argus.getSerializable("BkeyAnswerResult");
        }

        // With no result the dialog is dismissed, and refreshContent below then returns early.
        if (answerResult == null) {
            dismiss();
        }
        refreshContent();
    }

    @Override
    public void onClick(View v) {
        // The right button confirms the exit. Any click, including the left button, dismisses the
        // dialog.
        if (v.getId() == R.id.tv_right_button) {
            notifyExitAndFinish(getActivity());
        }
        dismiss();
    }

    private void refreshContent() {
        if (contentShown || answerResult == null) {
            return;
        }

        String doneCnt = String.valueOf(answerResult.getDoneCnt());
        String content = getString(R.string.confirm_undone_exit_content, doneCnt);
        contentText.setText(content);
        contentShown = true;
    }

    /**
     * Any exception from looking up the paper or sending the notification is swallowed. The
     * finally block still finishes the Activity, so the user leaves even if the notification
     * fails.
     */
    private static void notifyExitAndFinish(FragmentActivity activity) {
        try {
            Bundle bundle = new Bundle();
            bundle.putSerializable("BkeyPaper", ExamManager.getInstance().getExamScene().getCurrentPaper());
            ExamManager.getInstance().notifyPaperState(NotifyStatus.PAPER_EXITED, bundle);
        } catch (Exception e) {
            e.getMessage();
        } finally {
            activity.finish();
        }
    }
}
