/*
 * Exercise policy for question practice outside a race. It serves as its own data and display
 * policy and derives its display flags from the ExerciseType given at construction. Race-related
 * queries get null, 0 or false. Committing opens the shared commit dialog, with the variant chosen
 * by whether any answers are stored.
 */
package com.up91.android.exercise.view.exercise;

import android.support.v4.app.FragmentActivity;

import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.R;
import com.up91.android.exercise.service.model.race.FinishRace;
import com.up91.android.exercise.service.model.race.Race;
import com.up91.android.exercise.service.model.request.BrushAnswer;
import com.up91.android.exercise.service.model.request.RequestAnswer;

import java.util.ArrayList;
import java.util.List;

public class ComQuestionExercise extends BaseExercise {
    private ExerciseType mExerciseType;

    /**
     * Leaves the type unset and all display flags false until setExerciseType or initShowPolicy is
     * called.
     */
    public ComQuestionExercise() { }

    public ComQuestionExercise(ExerciseType type) {
        mExerciseType = type;
        initShowPolicy(type);
    }

    /**
     * Answering types hide explanations and option results, keep answers and turn the timer flag
     * on. Other types do the reverse and also clear the sub-timer flag. type must not be null.
     */
    public void initShowPolicy(ExerciseType type) {
        if (type.isResponse()) {
            mShowExplanation = false;
            mShowOptionResult = false;

            mSaveUserAnswer = true;
            mShowTimer = true;
        } else {
            mShowExplanation = true;
            mShowOptionResult = true;

            mSaveUserAnswer = false;
            mShowTimer = false;
            mShowSubTimer = false;
        }
    }

    public boolean isShowTimer() {
        return false;
    }
    @Override
    public boolean isShowSubTimer() {
        return false;
    }
    @Override public ExerciseType getExerciseType() {
        return mExerciseType;
    }

    @Override public void setExerciseType(ExerciseType type) {
        mExerciseType = type;
    }

    @Override public int getCourseId() {
        return AssistModule.INSTANCE.getUserState().getCourseId();
    }

    @Override public void setTimeOut(boolean timeOut) {

    }

    @Override public boolean isTimeOut() {
        return false;
    }

    @Override public boolean isStartResponse() {
        return false;
    }

    @Override public void setStartResponse(boolean startResponse) {

    }

    @Override public int getRaceId() {
        return 0;
    }

    /**
     * getAnswerList returns either null or a non-empty list, so any stored answer leads to
     * CLICK_COMMIT and none leads to UN_DO; both variants fall back to tip_commit_complete when no
     * question is left unanswered.
     */
    @Override public void doCommit(FragmentActivity activity, int questionSize) {
        List<BrushAnswer> requestAnswers = getAnswerList();
        if (requestAnswers != null && requestAnswers.size() > 0) {
            showCommitDialogFragment(CommitDialogType.CLICK_COMMIT, activity, questionSize,
                    R.string.commit, R.string.tip_commit, R.string.tip_commit_complete);
        } else {
            showCommitDialogFragment(CommitDialogType.UN_DO, activity, questionSize,
                    R.string.commit, R.string.exercise_un_do_commit, R.string.tip_commit_complete);
        }
    }

    /**
     * Returning null makes BaseExercise.getAnswerStateMap use the ids set through setQuestionIds.
     */
    @Override public List<Integer> getLocalQuestionIds() {
        return null;
    }

    @Override public Race getRace() {
        return null;
    }

    @Override public long getRaceLengthMill() {
        return 0;
    }

    @Override public FinishRace getFinishRace() {
        return null;
    }

    /**
     * Both policy getters return this object, so callers reach the same instance and its flags.
     */
    @Override public IDataPolicy getDataPolity() {
        return this;
    }

    @Override public ShowPolicy getShowPolity() {
        return this;
    }

    @Override public boolean isShowOptionResult() {
        return mShowOptionResult;
    }

    @Override public boolean isShowExplanation() {
        return mShowExplanation;
    }

    @Override public boolean hasSaveUserAnswerAction() {
        return false;
    }

    /**
     * This and the other two Action getters return null, so this policy supplies no exercise,
     * answer or commit action.
     */
    @Override public Action buildExerciseAction() {
        return null;
    }

    @Override public Action getUserAnswersAction() {
        return null;
    }

    @Override public Action getCommitAnswerAction(ArrayList<RequestAnswer> requestAnswers) {
        return null;
    }

    @Override public void doBack(FragmentActivity activity, int questionSize) {

    }

    @Override public int getContinuePosition() {
        return 0;
    }
}
