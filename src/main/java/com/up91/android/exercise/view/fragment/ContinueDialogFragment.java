/*
 * Asks whether to resume a saved race exercise or to start again. The arguments carry the title,
 * the content and the position to resume from. The positive button posts CONTINUE_OR_RESTART with
 * that position. The negative button clears user answers, sets the saved RaceContinueState
 * position to 0 and saves it, then posts the same event with 0. handled records that a button was
 * used, so onDestroy finishes the host activity when the dialog goes away any other way.
 */
package com.up91.android.exercise.view.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.util.agent.DensityUtil;
import com.nd.hy.android.commons.util.agent.DeviceScreenUtils;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.up91.android.exercise.R;
import com.up91.android.exercise.service.cache.ExerciseDataManager;
import com.up91.android.exercise.service.model.RaceContinueState;

public class ContinueDialogFragment extends AssistDialogFragment implements View.OnClickListener {

    private TextView titleView;
    private TextView contentView;
    private TextView positiveButton;
    private TextView negativeButton;
    private View divider;
    private String title;
    private String content;
    /**
     * Page to resume from, sent unchanged with the continue event.
     */
    private int continuePosition;
    /** true once one of the buttons was clicked */
    private boolean handled;

    public static DialogFragment newInstance(String title, String content, int currentPosition) {
        Bundle args = new Bundle();
        args.putString("DIALOG_TITLE", title);
        args.putString("DIALOG_CONTENT", content);
        args.putInt("DIALOG_CONTINUE_POSITION", currentPosition);
        DialogFragment dialog = new ContinueDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    private void readArguments() {
        Bundle args = getArguments();
        title = args.getString("DIALOG_TITLE");
        content = args.getString("DIALOG_CONTENT");
        continuePosition = args.getInt("DIALOG_CONTINUE_POSITION");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CommitExerciseDlg);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dialog_commit;
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        readArguments();
        titleView = (TextView) getView().findViewById(R.id.tv_title);
        contentView = (TextView) getView().findViewById(R.id.tv_content);

        titleView.setText(title);
        contentView.setText(content);
        positiveButton = (TextView) getView().findViewById(R.id.tv_positive);
        // The positive button resumes and the negative button restarts, replacing the layout's
        // default labels.
        positiveButton.setText(R.string.dialog_continue);
        positiveButton.setOnClickListener(this);

        positiveButton.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.dialog_bottom_rect_bg));
        divider = getView().findViewById(R.id.line);

        divider = getView().findViewById(R.id.line);
        divider.setVisibility(View.VISIBLE);
        negativeButton = (TextView) getView().findViewById(R.id.tv_negative);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(this);
        negativeButton.setText(R.string.dialog_restart);

        // Outside touches cannot close the dialog, and any close that bypasses onClick leaves
        // handled false, which makes onDestroy close the activity.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.tv_positive) {
            EventBus2.post("CONTINUE_OR_RESTART", continuePosition);
        } else if (id == R.id.tv_negative) {
            // Answers are cleared and the saved position is reset to 0 before the event is posted,
            // so a restart finds neither old answers nor the old position.
            ExerciseDataManager.clearUserAnswers();
            RaceContinueState raceContinueState = ExerciseDataManager.getRaceContinueState();
            raceContinueState.setQuestionPosition(0);
            raceContinueState.save();

            EventBus2.post("CONTINUE_OR_RESTART", 0);
        }

        // Set before dismissing, so that onDestroy sees it and keeps the activity open.
        handled = true;
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The activity is finished only when no button was used and the fragment is still
        // attached.
        if (!handled && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        int widthMargin = 48;
        int[] screenSize = DeviceScreenUtils.getScreenSize(getActivity());
        // Same width rule as the commit dialog: the screen width minus 48dp, with the height
        // unchanged.
        getDialog().getWindow().setLayout(screenSize[0] - DensityUtil.dip2px(getActivity(), widthMargin), getDialog().getWindow().getAttributes().height);
    }
}
