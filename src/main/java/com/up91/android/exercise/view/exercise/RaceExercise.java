/*
 * Supplies race-session behaviour on top of BaseExercise, driven by the ExerciseType and RaceParam
 * given at construction. The constructor sets the inherited display flags from the type and the
 * race mode, and the getters then expose them. getDataPolity and getShowPolity return this object
 * itself, so it serves as its own data and show policy. Every action it builds is keyed by the
 * course id and race id taken from the RaceParam.
 */
package com.up91.android.exercise.view.exercise;

import android.support.v4.app.FragmentActivity;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.R;
import com.up91.android.exercise.action.ExerciseSerialAction;
import com.up91.android.exercise.action.LoadUserAnswersAction;
import com.up91.android.exercise.action.RequestBooleanAction;
import com.up91.android.exercise.service.cache.ExerciseDataManager;
import com.up91.android.exercise.service.model.RaceModeUtil;
import com.up91.android.exercise.service.model.RaceParam;
import com.up91.android.exercise.service.model.race.FinishRace;
import com.up91.android.exercise.service.model.race.Race;
import com.up91.android.exercise.service.model.request.RequestAnswer;

import java.util.ArrayList;
import java.util.List;

public class RaceExercise extends BaseExercise {

    private ExerciseType mExerciseType;
    private RaceParam mRaceParam;

    @SuppressWarnings("unused")
    private RaceExercise() {
    }

    public RaceExercise(ExerciseType exerciseType, RaceParam raceParam) {
        mExerciseType = exerciseType;
        // mRaceParam must be assigned before initShowPolicy runs, because a race-response type
        // reads mRaceParam.getMode() there.
        mRaceParam = raceParam;
        initShowPolicy(mExerciseType);
    }

    /**
     * Race-response types hide option results and explanations, save the user's answers and show
     * the main timer; any other type does the reverse and turns the sub-timer off. For the
     * sub-timer, whole-race timing turns it off and per-question timing turns it on, while a mode
     * matching neither leaves mShowSubTimer untouched.
     */
    public void initShowPolicy(ExerciseType exerciseType) {
        if (exerciseType.isRaceResponse()) {
            mShowExplanation = false;
            mShowOptionResult = false;
            mSaveUserAnswer = true;
            mShowTimer = true;
            if (RaceModeUtil.isWholeTimingMode(mRaceParam.getMode())) {
                mShowSubTimer = false;
            } else if (RaceModeUtil.isQuestionTimingMode(mRaceParam.getMode())) {
                mShowSubTimer = true;
            }
        } else {
            mShowExplanation = true;
            mShowOptionResult = true;
            mSaveUserAnswer = false;
            mShowTimer = false;
            mShowSubTimer = false;
        }
    }

    @Override
    public ExerciseType getExerciseType() {
        return mExerciseType;
    }

    @Override
    public void setExerciseType(ExerciseType exerciseType) {
        // Only the stored type changes; the display flags keep the values set at construction
        // unless initShowPolicy is called again.
        mExerciseType = exerciseType;
    }

    @Override
    public int getCourseId() {
        return mRaceParam.getCourseId();
    }

    @Override
    public int getRaceId() {
        return mRaceParam.getRaceId();
    }

    @Override
    public int getContinuePosition() {
        return mRaceParam.getQuestionPosition();
    }

    @Override
    public long getRaceLengthMill() {
        return mRaceParam.getRaceLengthMill();
    }

    @Override
    public Action buildExerciseAction() {
        // Loads the question series for this course and race pair.
        return new ExerciseSerialAction(mRaceParam.getCourseId(), mRaceParam.getRaceId());
    }

    @Override
    public Action getCommitAnswerAction(ArrayList<RequestAnswer> answerList) {
        // The commit action carries the given answer list together with the same course and race
        // ids.
        return new RequestBooleanAction(mRaceParam.getCourseId(), mRaceParam.getRaceId(), answerList);
    }

    @Override
    public Action getUserAnswersAction() {
        return new LoadUserAnswersAction(mRaceParam.getCourseId(), mRaceParam.getRaceId());
    }

    @Override
    public void doBack(FragmentActivity activity, int answerCount) {
        // doBack and doCommit share the dialog helper and differ only in the CommitDialogType and
        // the three string resources; answerCount is passed through for the dialog.
        showCommitDialogFragment(CommitDialogType.QUIT, activity, answerCount,
                R.string.quit, R.string.tip_quit, R.string.tip_quit_complete);
    }

    @Override
    public void doCommit(FragmentActivity activity, int answerCount) {
        showCommitDialogFragment(CommitDialogType.CLICK_COMMIT, activity, answerCount,
                R.string.commit, R.string.tip_commit, R.string.tip_commit_complete);
    }

    @Override
    public List<Integer> getLocalQuestionIds() {
        // Reads the cached question ids for this course and race pair from ExerciseDataManager.
        return ExerciseDataManager.getQuestionIds(mRaceParam.getCourseId(), mRaceParam.getRaceId());
    }

    @Override
    public Race getRace() {
        return mRaceParam.getRace();
    }

    @Override
    public FinishRace getFinishRace() {
        return mRaceParam.getFinishRace();
    }

    @Override
    public boolean isShowOptionResult() {
        return mShowOptionResult;
    }

    @Override
    public boolean isShowExplanation() {
        return mShowExplanation;
    }

    public boolean isShowTimer() {
        return mShowTimer;
    }

    @Override
    public boolean isShowSubTimer() {
        return mShowSubTimer;
    }

    @Override
    public boolean hasSaveUserAnswerAction() {
        return mSaveUserAnswer;
    }

    @Override
    public boolean isStartResponse() {
        return mIsStartResponse;
    }

    @Override
    public void setStartResponse(boolean startResponse) {
        mIsStartResponse = startResponse;
    }

    @Override
    public boolean isTimeOut() {
        return mTimeOut;
    }

    @Override
    public void setTimeOut(boolean timeOut) {
        mTimeOut = timeOut;
    }

    @Override
    public IDataPolicy getDataPolity() {
        // Returning this means that changes made through setters such as setTimeOut or
        // setStartResponse are seen by every holder of either policy.
        return this;
    }

    @Override
    public ShowPolicy getShowPolity() {
        return this;
    }
}
