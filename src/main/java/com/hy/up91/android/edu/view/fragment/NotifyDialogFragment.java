/*
 * Shows a two-button notice dialog that offers to resume an interrupted race exercise. The title,
 * content and an optional saved race state come from the fragment arguments. When a state is
 * present, loadRace looks up the matching Race or FinishRace for the current user and puts that
 * record's title into the message. A positive click either hands off to a registered
 * ConfirmListener or navigates back into the exercise. The committed flag links onClick to onStop,
 * so the saved state is cleared unless the user chose to continue without a listener.
 */
package com.hy.up91.android.edu.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hy.up91.android.edu.service.db.ModelQuery;
import com.nd.hy.android.commons.util.agent.DensityUtil;
import com.nd.hy.android.commons.util.agent.DeviceScreenUtils;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.nd.hy.android.hermes.frame.sql.QueryCondition;
import com.up591.android.R;
import com.up91.android.exercise.service.cache.ExerciseDataManager;
import com.up91.android.exercise.service.model.RaceUnusualState;
import com.up91.android.exercise.service.model.race.FinishRace;
import com.up91.android.exercise.service.model.race.Race;
import com.up91.android.exercise.view.exercise.ExerciseNavigator;
import com.up91.android.exercise.view.exercise.ExerciseType;

public class NotifyDialogFragment extends AssistDialogFragment implements View.OnClickListener {

    private RelativeLayout rootLayout;
    private TextView titleView;
    private TextView contentView;
    private TextView positiveView;
    private TextView negativeView;

    private String title;
    private String content;
    private Race race;
    private FinishRace finishRace;
    private RaceUnusualState raceState;
    /**
     * Set only on the positive path without a listener; onStop reads it to decide whether the
     * saved race state survives.
     */
    private boolean committed;
    private ConfirmListener listener;

    public interface ConfirmListener {
        void onConfirm();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notify_dialog;
    }

    /**
     * Argument keys must match those read in loadRace; a null raceState leaves title and content
     * shown exactly as passed.
     */
    public static NotifyDialogFragment newInstance(RaceUnusualState raceState, String title, String content) {
        Bundle args = new Bundle();
        args.putSerializable("RACE_STATE", raceState);
        args.putString("DIALOG_TITLE", title);
        args.putString("DIALOG_CONTENT", content);
        NotifyDialogFragment fragment = new NotifyDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }

    private void loadRace() {
        Bundle bundle = getArguments();
        title = bundle.getString("DIALOG_TITLE");
        content = bundle.getString("DIALOG_CONTENT");
        raceState = (RaceUnusualState) bundle.getSerializable("RACE_STATE");

        // The query matches the current user id plus the state's course and race ids; at most one
        // of race or finishRace is loaded, chosen by the exercise type.
        if (raceState != null) {
            QueryCondition qp = new QueryCondition("uid", "" + AssistModule.INSTANCE.getUserState().getUserId())
                    .and("courseId", raceState.getCourseId())
                    .and("raceId", raceState.getRaceId());
            if (ExerciseType.RACE_NORMAL_RESPONSE == raceState.getExerciseType()) {
                race = ModelQuery.getInstance().findOne(Race.class, qp);
            } else if (ExerciseType.RACE_FINISH_RESPONSE == raceState.getExerciseType()) {
                finishRace = ModelQuery.getInstance().findOne(FinishRace.class, qp);
            }

            // A found record replaces any content passed in with the formatted dialog_content
            // string built from its title.
            if (race != null) {
                content = String.format(getResources().getString(R.string.dialog_content), race.getTitle());
            } else if (finishRace != null) {
                content = String.format(getResources().getString(R.string.dialog_content), finishRace.getTitle());
            } else {
                // With a state but no matching record, the dialog closes; onBaseCreate still goes
                // on to fill its views.
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        /** 设置Dialog宽度为屏幕宽度减48dp，高度不变 **/
        final int screenWidth = DeviceScreenUtils.getScreenSize(getActivity())[0];
        // The width shrinks by 48dp while the height is kept; for example, if 48dp comes to 144px
        // on a 1080px-wide screen, the window is 936px wide.
        if (getDialog() != null) {
            getDialog().getWindow().setLayout(screenWidth - DensityUtil.dip2px(getActivity(), 48.0F),
                    getDialog().getWindow().getAttributes().height);
        }
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // Must run before the views are filled, because it may rewrite content.
        loadRace();

        rootLayout = (RelativeLayout) getView().findViewById(com.up91.android.exercise.R.id.rl_dialog);

        titleView = (TextView) getView().findViewById(com.up91.android.exercise.R.id.tv_title);
        contentView = (TextView) getView().findViewById(com.up91.android.exercise.R.id.tv_content);
        titleView.setText(title);
        contentView.setText(content);

        positiveView = (TextView) getView().findViewById(com.up91.android.exercise.R.id.tv_positive);
        negativeView = (TextView) getView().findViewById(com.up91.android.exercise.R.id.tv_negative);

        positiveView.setOnClickListener(this);
        negativeView.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate, so the style is set before the dialog is built.
        setStyle(0, com.up91.android.exercise.R.style.CommitExerciseDlg);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_positive) {
            // Without a listener the fragment handles navigation itself and marks the state as
            // used, so onStop keeps it.
            if (listener == null) {
                committed = true;
                dismiss();

                // When race is null this branch uses finishRace if it was found; loadRace dismisses
                // the dialog when neither record exists.
                if (race != null) {
                    ExerciseNavigator.startRaceContinueExercise(getActivity(), race, raceState.getQuestionPosition());
                } else if (finishRace != null) {
                    ExerciseNavigator.startFinishRaceContinueExercise(getActivity(), finishRace, raceState.getQuestionPosition());
                }
            } else {
                // Here committed stays false, so the saved state is cleared when the dialog stops.
                listener.onConfirm();
            }
        } else {
            // Any other click, such as on the negative button, just closes the dialog, and onStop
            // then clears the state.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A dismissal by any route other than the listener-free positive click discards the
        // unusual race state.
        if (!committed) {
            ExerciseDataManager.clearRaceUnusualState();
        }
    }

}
