/*
 * Asks the user to confirm leaving a paper; on confirmation it reports the paper as exited and
 * finishes the host activity. showExitConfirm is the entry point. When no question has been
 * answered it exits without asking; otherwise it shows this dialog with the paper's
 * UserAnswerResult in the arguments. updateContent writes the message containing the done count.
 * It is called from both initView and onActivityCreated, and the contentSet flag lets only the
 * first call that has a result write the text. The back key and outside touches are blocked, so
 * only the two buttons close the dialog.
 */
package com.nd.up91.module.exercise.view;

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
import com.nd.up91.module.exercise.ExerciseManager;
import com.nd.up91.module.exercise.data.NotifyStatus;
import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.data.UserAnswerResult;
import com.nd.up91.module.exercise.utils.DialogFragmentHelper;
import com.nd.up91.module.exercise.view.base.ExerciseBaseDialogFragment;

/**
 * 提示离开考试的Dialog。
 */
public class DefaultExitConfirmDialog extends ExerciseBaseDialogFragment implements View.OnClickListener {

    public static final String TAG = "DefaultExitConfirmDialog";

    private TextView titleView;
    private TextView contentView;
    private TextView leftButton;
    private TextView rightButton;

    /**
     * Becomes true once the message has been written, so later calls to updateContent do nothing.
     */
    private boolean contentSet = false;

    /**
     * Null until onActivityCreated reads it from the arguments.
     */
    private UserAnswerResult result;

    public static DefaultExitConfirmDialog newInstance(UserAnswerResult result) {
        DefaultExitConfirmDialog fragment = new DefaultExitConfirmDialog();

        Bundle bundle = new Bundle();
        bundle.putSerializable("BkeyAnswerResult", result);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * 未做任何题目时直接退出，否则显示确认对话框。
     */
    public static boolean showExitConfirm(FragmentActivity activity, Paper paper) {
        // Returns false only when there is no paper; in every other case the exit is handled here,
        // either directly or through the dialog.
        if (paper == null) {
            return false;
        }

        activity.getSupportFragmentManager();
        final UserAnswerResult result = paper.getUserAnswerResult();

        // With zero answered questions, for example a paper just opened, the paper is exited
        // straight away and no dialog is shown.
        if (result.getDoneCnt() == 0) {
            exitPaper(activity);
            return true;
        }

        // result is captured as final so the anonymous factory can build the dialog with it.
        DialogFragmentHelper.showDialog(activity.getSupportFragmentManager(), new DialogFragmentHelper.FragmentFactory<DialogFragment>() {
            @Override
            public DialogFragment create() {
                return DefaultExitConfirmDialog.newInstance(result);
            }
        }, null);

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.ExerciseConfirmDialog);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.include_exercise_confirm, null);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        titleView = (TextView) view.findViewById(R.id.tv_status_title);
        contentView = (TextView) view.findViewById(R.id.tv_dialog_content);
        leftButton = (TextView) view.findViewById(R.id.tv_left_button);
        rightButton = (TextView) view.findViewById(R.id.tv_right_button);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        titleView.setText(R.string.confirm_exit);
        leftButton.setText(getString(R.string.confirm_cancel));
        rightButton.setText(getString(R.string.confirm_sure));

        // On this first call result is still null, because it is only read in onActivityCreated,
        // so updateContent leaves the text unset here.
        updateContent();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Together with backKeyListener, this leaves the two buttons as the only way to close the
        // dialog.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(backKeyListener);

        Bundle args = getArguments();
        if (args != null) {
            result = (UserAnswerResult) args.getSerializable("BkeyAnswerResult");
        }

        // Without a result there is no count to show, so the dialog closes; updateContent below
        // then skips because result is still null.
        if (result == null) {
            dismiss();
        }

        updateContent();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_left_button) {
            // do nothing
        } else if (id == R.id.tv_right_button) {
            // The confirm button exits the paper, which finishes the activity; both buttons then
            // dismiss the dialog.
            exitPaper(getActivity());
        }
        dismiss();
    }

    private void updateContent() {
        if (!contentSet && result != null) {
            // The done count becomes the format argument, so a result with 3 answered questions
            // fills in "3".
            String doneCount = String.valueOf(result.getDoneCnt());
            String contentText = getString(R.string.confirm_undone_exit_content, doneCount);
            contentView.setText(contentText);

            contentSet = true;
        }
    }

    private DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Consumes only the down event of the back key, so back does not cancel the dialog;
            // every other key returns false and is handled normally.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                return true;
            }
            return false;
        }
    };

    /**
     * Reports PAPER_EXITED with the scene's current paper under "BkeyPaper", not with the paper
     * that was passed to showExitConfirm.
     */
    private static void exitPaper(FragmentActivity activity) {
        try {
            Bundle bundle = new Bundle();
            Paper paper = ExerciseManager.INSTANCE.getExerciseScene().getCurrentPaper();
            bundle.putSerializable("BkeyPaper", paper);
            ExerciseManager.INSTANCE.notifyPaperState(NotifyStatus.PAPER_EXITED, bundle);
        } catch (Exception e) {
            e.getMessage();
        } finally {
            // Runs even if reading the current paper or sending the notification throws, so the
            // activity is finished in every case.
            activity.finish();
        }
    }
}
