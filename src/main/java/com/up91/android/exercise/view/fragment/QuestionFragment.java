/*
 * Shows one race question and keeps its answer and timing stored. Becoming visible restores the
 * sub-timer when the show policy asks for it and shows the type guide when explanations are
 * hidden. Becoming hidden saves the timer state when the policy has a save action. saveTimerState
 * copies the sub-timer's current time into the user answer while the answer is under the
 * question's completion time. Each answer change is submitted through ExerciseRepository on a
 * background task and saved locally, and the next position goes to whichever race state objects
 * exist.
 */
package com.up91.android.exercise.view.fragment;

import android.os.Bundle;

import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.util.SafeAsyncTask2;
import com.up91.android.exercise.service.helper.ExerciseRepository;
import com.up91.android.exercise.service.model.RaceContinueState;
import com.up91.android.exercise.service.model.RaceUnusualState;
import com.up91.android.exercise.service.model.RequestBooleanResult;
import com.up91.android.exercise.service.model.UserAnswer;
import com.up91.android.exercise.service.model.question.Question;
import com.up91.android.exercise.service.model.request.RequestAnswer;
import com.up91.android.exercise.view.common.GuideDialogHelper;
import com.up91.android.exercise.view.exercise.QuestionParam;

import java.util.List;

public class QuestionFragment extends BaseRaceQuestionFragment {

    public static QuestionFragment newInstance(QuestionParam exerciseParamContainer) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXERCISE_CONTAINER", exerciseParamContainer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Set before the null check so explain mode tracks visibility even before the question
        // loads.
        isExplainMode = isVisibleToUser;
        // Nothing else happens until both the parameters and the question exist.
        if (exerciseParam == null || question == null) {
            return;
        }
        if (isVisibleToUser) {
            //如果需要显示子项计时器 需要恢复计时状态
            if (exerciseParam.getShowPolicy().isShowSubTimer()) {
                restoreTimer(question);
            }

            if (!exerciseParam.getShowPolicy().isShowExplanation()) {
                GuideDialogHelper.showQuestionGuide(getActivity(), question.getBaseQuestionType());
                showExplainTip = false;
            }
        } else {
            // Timer state is saved on hiding only when the show policy has a save-answer action.
            if (exerciseParam.getShowPolicy().hasSaveUserAnswerAction()) {
                saveTimerState(question);
            }
        }
    }

    @Override
    protected void saveTimerState(Question question) {
        // The base class saves its own state first; the step below applies only when the policy
        // shows a sub-timer and the timer exists.
        super.saveTimerState(question);
        if (exerciseParam.getShowPolicy().isShowSubTimer() && subTimer != null) {
            UserAnswer userAnswer = question.getUserAnswer();
            // The timer value replaces the cost only while the stored cost is under the completion
            // time, e.g. 30 of 60 seconds takes the timer's current time and stops it; at 60 or
            // more the cost is kept.
            if (userAnswer.getCostSeconds() < question.getCompletionSeconds()) {
                userAnswer.setCostSeconds(subTimer.getCurTime());
                subTimer.stopCountDown();
            }
            // The answer is saved whether or not its cost was updated.
            userAnswer.save();
        }
    }


    @Override
    protected void onAnswerChanged(final UserAnswer answer) {
        new SafeAsyncTask2<Void>() {
            @Override
            public Void call() throws Exception {
                return saveAnswer();
            }

            @Override
            protected void onSuccess(Void aVoid) throws Exception {
                onSaved(aVoid);
            }

            public Void saveAnswer() throws Exception {
                List<RequestAnswer> requestAnswers = buildRequestAnswers(answer);
                // A null or false result leaves the commit flag unset, and the answer is still
                // saved locally.
                RequestBooleanResult res = ExerciseRepository.submitRaceAnswers(exerciseParam.getCourseId(),
                        answer.getRaceId(), requestAnswers);
                if (res != null && res.getResult()) {
                    answer.setIsCommit(true);
                }
                answer.save();
                // Both state objects are optional; each one present gets the position after this
                // question, e.g. position 2 stores 3.
                RaceUnusualState raceUnusualState = exerciseParam.getRaceUnusualState();
                if (raceUnusualState != null) {
                    raceUnusualState.setQuestionPosition(position + 1);
                    raceUnusualState.save();
                }
                RaceContinueState raceContinueState = exerciseParam.getRaceContinueState();
                if (raceContinueState != null) {
                    raceContinueState.setQuestionPosition(position + 1);
                    raceContinueState.save();
                }

                return null;
            }

            protected void onSaved(final Void nothing) throws Exception {
                // Runs the task's default success handling before any page change is posted.
                super.onSuccess(nothing);
                if (answeredSingle) {
                    // Posts position plus two, e.g. 4 for position 2, and only when answeredSingle
                    // is set.
                    EventBus2.postEventData("QUESTION_CHANGE_POSITION", position + 1 + 1);
                }
            }

        }.execute();
    }


}
