/*
 * Runs the exercise-taking screen as a concrete form of AbsExerciseFragment by filling in its
 * template hooks. It resets the saved progress for the race, opens the result screen, parses
 * server due times, commits answers on back, and asks whether to continue where the user left off.
 */
package com.up91.android.exercise.view.fragment;

import android.os.Bundle;

import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.hermes.assist.util.TimeUtil;
import com.up91.android.exercise.R;
import com.up91.android.exercise.util.RefreshProcessUtils;
import com.up91.android.exercise.view.exercise.ExerciseNavigator;
import com.up91.android.exercise.view.fragment.base.AbsExerciseFragment;

public class ExerciseFragment extends AbsExerciseFragment {


    /**
     * The bundle is passed through as the fragment's arguments, so the base class can read it
     * after re-creation.
     */
    public static ExerciseFragment newInstance(Bundle bundle) {
        ExerciseFragment fragment = new ExerciseFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    //region ==================== 模板方法重写 ==========================

    @Override
    protected void initViews() {
        //清空断点
        RefreshProcessUtils.saveRefreshProcess(exercise.getRaceId(), 0, 1);
    }

    @Override
    protected void initFunctionViews() {
        // Despite the hook name, this step opens the evaluation result screen for the current
        // exercise.
        ExerciseNavigator.startEvaluationResult(getActivity(), exercise);
    }

    @Override
    protected long parseTimeMillis(String dueTime) {
        return TimeUtil.parseServerMill(dueTime);
    }

    @Override
    protected void commitIfAnswered() {
        // Hands the number of question ids to exercise.doBack, which decides what to commit.
        exercise.doBack(getActivity(), questionIds.size());
    }

    @Override
    protected void loadAd() {
        // Shows a continue-exercise dialog built lazily by the supplier. The finished count comes
        // from the saved question position, but 0 is raised to 1: position 0 reads as 1, and
        // position 4 stays 4.
        DialogHelper.showDialog(getActivity().getSupportFragmentManager(), () -> {
            int finishedCount = continueState.getQuestionPosition();
            if (finishedCount == 0) {
                finishedCount = finishedCount + 1;
            }

            return ContinueDialogFragment.newInstance(
                    getResources().getString(R.string.tip_title),
                    getResources().getString(R.string.dialog_continue_exercise, finishedCount),
                    finishedCount);
        }, null);
    }

    //endregion
}
