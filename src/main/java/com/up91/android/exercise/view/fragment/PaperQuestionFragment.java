/*
 * Shows one question of a paper race and stores each answer change. Becoming visible restarts the
 * per-question clock, restores the sub-timer when the show policy asks for it, and shows the
 * question-type guide when explanations are hidden. An answer change stamps elapsed seconds onto
 * the answer, then a background task submits it through PaperManager, saves it locally and writes
 * the next question position to the continue state. When that task finishes, it may post a page
 * change. A bus event switches the shared show policy to paper-explain mode, and requestQuestion
 * loads a question by id and offers a retry on failure.
 */
package com.up91.android.exercise.view.fragment;

import android.os.Bundle;
import android.view.View;

import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.util.SafeAsyncTask2;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.up91.android.exercise.action.LoadQuestionAction;
import com.up91.android.exercise.service.helper.PaperManager;
import com.up91.android.exercise.service.model.RaceContinueState;
import com.up91.android.exercise.service.model.UserAnswer;
import com.up91.android.exercise.service.model.question.Question;
import com.up91.android.exercise.view.common.GuideDialogHelper;
import com.up91.android.exercise.view.exercise.ExerciseType;
import com.up91.android.exercise.view.exercise.QuestionParam;
import com.up91.android.exercise.view.exercise.RaceExercise;

import java.util.ArrayList;

public class PaperQuestionFragment extends BaseRaceQuestionFragment {


    /**
     * Puts the parameters under the EXERCISE_CONTAINER argument key, so fragments should be built
     * here rather than with the constructor.
     */
    public static PaperQuestionFragment newInstance(QuestionParam exerciseParamContainer) {
        PaperQuestionFragment fragment = new PaperQuestionFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXERCISE_CONTAINER", exerciseParamContainer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Explain mode follows visibility and is set before the early return, so it holds even
        // before the question loads.
        isExplainMode = isVisibleToUser;
        // Until the parameters and question exist, only the start time is seeded, and only while
        // it is still negative, so an earlier stamp is kept.
        if (exerciseParam == null || question == null) {
            if (startTime < 0) {
                startTime = System.currentTimeMillis();
            }
            return;
        }
        if (isVisibleToUser) {
            // Each time the page becomes visible the clock restarts, so cost seconds count only
            // the current visit.
            startTime = System.currentTimeMillis();
            //如果需要显示子项计时器 需要恢复计时状态
            if (exerciseParam.getShowPolicy().isShowSubTimer()) {
                restoreTimer(question);
            }
            if (!exerciseParam.getShowPolicy().isShowExplanation()) {
                GuideDialogHelper.showQuestionGuide(getActivity(), question.getBaseQuestionType());
                showExplainTip = false;
            }
        } else {
            exerciseParam.getShowPolicy().hasSaveUserAnswerAction();
        }
    }

    @Override
    protected void onAnswerChanged(final UserAnswer answer) {
        if (answer != null) {
            // Elapsed milliseconds are truncated to whole seconds, e.g. 12,900 ms since startTime
            // gives 12.
            answer.setCostSeconds((int) ((System.currentTimeMillis() - startTime) / 1000));
        }
        // Submitting to the server and saving to the database run on a background task rather than
        // the UI thread.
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
                // A false result from the submit leaves the commit flag unchanged, but the answer
                // is still saved locally either way.
                if (PaperManager.submitPaperAnswer(exerciseParam.getCourseId(),
                        answer.getRaceId(), buildRequestAnswers(answer), false, false)) {
                    answer.setIsCommit(true);
                }
                answer.save();

                RaceContinueState raceContinueState = exerciseParam.getRaceContinueState();
                // Stores the position after this question, e.g. position 4 stores 5.
                raceContinueState.setQuestionPosition(position + 1);
                raceContinueState.save();
                return null;
            }

            protected void onSaved(final Void nothing) throws Exception {
                // Runs the task's default success handling before any page change is posted.
                super.onSuccess(nothing);
                if (answeredSingle) {
                    // Posted only when answeredSingle is set, with position plus two, e.g. 6 from
                    // position 4.
                    EventBus2.postEventData("QUESTION_CHANGE_POSITION", position + 1 + 1);
                }
            }

        }.execute();
    }

    @ReceiveEvents(name = "SUBJECTIVE_EXPLAIN_MODE")
    private void subjectiveExplainMode() {
        if (questionAdapter != null) {
            // The cast requires the show policy to be a RaceExercise; both its type and its policy
            // flags switch to PAPER_EXPLAIN before the adapter redraws.
            RaceExercise raceExercise = (RaceExercise) exerciseParam.getShowPolicy();
            raceExercise.setExerciseType(ExerciseType.PAPER_EXPLAIN);
            raceExercise.initShowPolicy(ExerciseType.PAPER_EXPLAIN);
            questionAdapter.notifyDataSetChanged();
            reloadNotes();
            // Notes are requested only when the question has not fetched them yet; reloadNotes
            // refreshes what is already held.
            if (!question.isHasGetNoteData()) {
                requestNotes();
            }
        }
    }

    @Override
    protected void requestQuestion(final int questionId) {
        executeRequest(new LoadQuestionAction(exerciseParam.getCourseId(), questionId,
                exerciseParam.getSerialId(), exerciseParam.getExerciseType().isExplain(),
                (ArrayList) exerciseParam.getQuestionScoreList(), exerciseParam.getExerciseType()), new RequestCallback<Question>() {
            @Override
            public void onSuccess(Question question) {
                // A null question is handled like a failed request: the failure view's retry shows
                // the loader and requests the same id again.
                if (question == null) {
                    showLoadFailure(false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showContent();
                            loader.showLoading();
                            requestQuestion(questionId);
                        }
                    });
                } else {
                    loader.hideLoading();
                    showContent();
                    showQuestion(exerciseParam, question);
                    // UPDATE_COLLECTION is posted only after a question has been shown.
                    EventBus2.postEvent("UPDATE_COLLECTION");
                }
            }


            @Override
            public void onFail(MessageProvider provider) {
                // The loader is hidden before the failure view appears; the retry mirrors the
                // null-result branch.
                loader.hideLoading();
                showLoadFailure(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showContent();
                        loader.showLoading();
                        requestQuestion(questionId);
                    }
                });
            }
        });

    }


}
