/*
 * Asks the user to confirm submitting a paper; on confirmation, ExerciseManager commits the
 * exercise result. showSubmitConfirm is the entry point. It returns false when there is no paper
 * or the activity is finishing, returns without a dialog when no question has been answered, and
 * otherwise shows this dialog with the paper's UserAnswerResult in the arguments. updateContent is
 * called from both initView and onActivityCreated. It writes either an all-done message or a
 * message with the undone count shown in a highlight color. The back key and outside touches are
 * blocked, so only the two buttons close the dialog.
 */
package com.nd.up91.module.exercise.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.hy.android.exercise.R;
import com.nd.up91.module.exercise.ExerciseManager;
import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.data.UserAnswerResult;
import com.nd.up91.module.exercise.utils.DialogFragmentHelper;
import com.nd.up91.module.exercise.view.base.ExerciseBaseDialogFragment;

public class DefaultSubmitConfirmDialog extends ExerciseBaseDialogFragment implements View.OnClickListener {

    public static final String TAG = "DefaultSubmitConfirmDialog";

    private TextView titleView;
    private TextView contentView;
    private TextView leftButton;
    private TextView rightButton;

    /**
     * Set only after the undone message is written; the all-done branch leaves it false, so that
     * message can be written on both calls.
     */
    private boolean contentSet = false;

    private UserAnswerResult result;

    public static DefaultSubmitConfirmDialog newInstance(UserAnswerResult result) {
        DefaultSubmitConfirmDialog fragment = new DefaultSubmitConfirmDialog();

        Bundle bundle = new Bundle();
        bundle.putSerializable("BkeyAnswerResult", result);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Returns false for a missing paper or a finishing activity; a true result does not mean that
     * a dialog was shown.
     */
    public static boolean showSubmitConfirm(FragmentActivity activity, Paper paper) {
        if (paper == null) {
            return false;
        }
        
        // Keeps a dialog fragment from being added to an activity that is already finishing.
        if (activity.isFinishing()) {
            return false;
        }

        activity.getSupportFragmentManager();
        final UserAnswerResult result = paper.getUserAnswerResult();

        // With nothing answered, this returns true without showing the dialog and without
        // committing.
        if (result.getDoneCnt() == 0) {
            return true;
        }

        // result is captured as final so the anonymous factory can build the dialog with it.
        DialogFragmentHelper.showDialog(activity.getSupportFragmentManager(), new DialogFragmentHelper.FragmentFactory<DialogFragment>() {
            @Override
            public DialogFragment create() {
                return DefaultSubmitConfirmDialog.newInstance(result);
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

        titleView.setText(getString(R.string.confirm_submit_title));
        leftButton.setText(getString(R.string.confirm_cancel));
        rightButton.setText(getString(R.string.confirm_sure));

        // result is still null on this call, so updateContent writes nothing until
        // onActivityCreated has read the arguments.
        updateContent();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(backKeyListener);

        Bundle args = getArguments();
        if (args != null) {
            result = (UserAnswerResult) args.getSerializable("BkeyAnswerResult");
        }

        // Without a result there are no counts to show, so the dialog closes; updateContent below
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
            // Commits before the dismiss below; what happens after the commit is left to
            // ExerciseManager.
            ExerciseManager.INSTANCE.commitExerciseResult(getActivity());
        }
        dismiss();
    }

    private void updateContent() {
        if (!contentSet && result != null) {
            // Equal counts, such as 20 of 20, select the all-done message. Otherwise the undone
            // count is the difference, so 20 total with 17 done gives "3".
            if (result.getTotalCnt() == result.getDoneCnt()) {
                contentView.setText(getString(R.string.confirm_submit_content_doned));
            } else {
                String undone = String.valueOf(result.getTotalCnt() - result.getDoneCnt());
                String contentText = getString(R.string.confirm_submit_content_undoned, undone);
                SpannableString spannableString = new SpannableString(contentText);
                // Colors from index 4 up to 4 plus the length of the count, so the formatted
                // string must place the count at index 4; a two-digit count such as "12" colors
                // indices 4 and 5.
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.confirm_nodone_count_color)), 4, 4 + undone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentView.setText(spannableString);

                contentSet = true;
            }
        }
    }

    private DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Consumes only the down event of the back key, so back does not cancel the dialog;
            // every other key returns false.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                return true;
            }
            return false;
        }
    };
}
