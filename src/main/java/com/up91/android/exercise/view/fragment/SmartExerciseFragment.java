/*
 * Runs a smart exercise session in one of two modes, chosen by the exercise type in the
 * SMART_EXERCISE_DATA argument. In response mode restartExercise clears cached questions and
 * answers, fetches the question ids for the bank and starts a count-up timer. In that mode answers
 * go out through submitAnswers, which on success opens the evaluation result and closes the
 * activity. In the other mode the question ids from the arguments are checked against the serial
 * with VerifyAnswerAction and then loaded through initViews. Each pager page is a
 * SmartQuestionFragment built from the shared ids and show policy, and each failed request shows a
 * load error whose retry repeats the same step.
 */
package com.up91.android.exercise.view.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.base.BaseEntry;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.up91.android.exercise.R;
import com.up91.android.exercise.action.LoadIdsAction;
import com.up91.android.exercise.action.LoadQuestionsAction;
import com.up91.android.exercise.action.SubmitBrushAnswersAction;
import com.up91.android.exercise.action.VerifyAnswerAction;
import com.up91.android.exercise.service.cache.ExerciseDataManager;
import com.up91.android.exercise.service.model.question.Question;
import com.up91.android.exercise.service.model.request.BrushAnswer;
import com.up91.android.exercise.service.model.smart.SmartExerciseData;
import com.up91.android.exercise.view.common.CommonConfig;
import com.up91.android.exercise.view.exercise.ComQuestionExercise;
import com.up91.android.exercise.view.exercise.CommitDialogType;
import com.up91.android.exercise.view.exercise.ExerciseNavigator;
import com.up91.android.exercise.view.exercise.ExerciseType;
import com.up91.android.exercise.view.exercise.QuestionParam;
import com.up91.android.exercise.view.widget.TimerView;

import java.util.ArrayList;
import java.util.List;

public class SmartExerciseFragment extends BaseRaceExerciseFragment {

    private SmartExerciseData exerciseData;
    private int bankId;
    /**
     * Ids supplied in the arguments; only the non-response path uses them, while response mode
     * fetches its ids by bank.
     */
    private ArrayList<Integer> questionIds2;
    /**
     * Serial sent with verification and with submission; if it is still empty at commit time it is
     * taken from the first loaded question.
     */
    private String serial;

    public static SmartExerciseFragment newInstance(Bundle args) {
        SmartExerciseFragment fragment = new SmartExerciseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean reloadArgs() {
        Bundle bundle = getArguments();
        // Without arguments this returns false, and none of the fields below are set.
        if(bundle == null){
            return false;
        }
        exerciseData= (SmartExerciseData) bundle.getSerializable("SMART_EXERCISE_DATA");
        exercise=new ComQuestionExercise(exerciseData.getExerciseType());
        exercise.setExerciseType(exerciseData.getExerciseType());
        bankId=exerciseData.getBankId();
        questionIds2 = exerciseData.getQuestionIds();
        serial=exerciseData.getSerial();

        return true;
    }

    @Override
    protected void initData() {
        showLoading();
        // When offline the error is shown and the method stops before the pager adapter is
        // created.
        if(!CommonUtils.isNetworkConnected(getActivity())){
            showLoadError(true,null);
            return;
        }
        CommonConfig.setScreenSize((int) AssistModule.INSTANCE.getUserState().getUserId(),exercise.getRaceId());
        pagerAdapter = new ExercisePagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // Each page the adapter builds is recorded as continuePosition, so it holds the
                // most recently created position.
                SmartExerciseFragment.this.continuePosition = position;
                return SmartQuestionFragment.newInstance(
                        new QuestionParam(exercise.getCourseId(),position,questionIds,originalQuestionIds,exercise.getShowPolity(),
                                null,continueState,exercise.getExerciseType()));
            }
        };
        viewPager.setAdapter(pagerAdapter);

        // loadExercise does nothing here; onExerciseLoaded, called next, does the loading for both
        // modes.
        if(exercise.getExerciseType().isResponse()) {
            loadExercise();
        }

        onExerciseLoaded();
    }

    @Override
    protected void onExerciseLoaded() {
        if (exercise.getExerciseType().isResponse()) {
            restartExercise();
        } else {
            if (questionIds2 != null && questionIds2.size() > 0) {
                loadData(questionIds2);
            } else {
                // With no ids to verify there is nothing to show, so the activity is closed.
                getActivity().finish();
            }
        }
    }

    @Override
    protected void restartExercise() {
        // Caches are cleared before the id request so the new list is not mixed with questions, or
        // in response mode with answers, from an earlier run.
        ExerciseDataManager.clearCachedQuestions();
        if (exercise.getExerciseType().isResponse()) {
            ExerciseDataManager.clearUserAnswers();
        }

        executeRequest(new LoadIdsAction(bankId), new RequestCallback<ArrayList<Integer>>() {
            @Override
            public void onSuccess(ArrayList<Integer> ids) {
                // An empty or null id list is handled like a failed request: a load error whose
                // retry runs the whole restart again.
                if (ids != null && ids.size() > 0) {
                    loadQuestions(ids);
                    exercise.setQuestionIds(ids);
                } else {
                    showLoadError(false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading();
                            restartExercise();
                        }
                    });
                }
            }

            @Override
            public void onFail(MessageProvider messageProvider) {
                showLoadError(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        restartExercise();
                    }
                });
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (exercise != null) {
            if (exercise.getExerciseType().isResponse() && timerView != null) {
                // Restarts the timer from its stored countdown value scaled by 1000; onStop pauses
                // it, so leaving the screen stops the clock.
                timerView.start(timerView.getCountDownTime() * 1000);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (exercise != null) {
            if (exercise.getExerciseType().isResponse() && timerView != null) {
                timerView.pause();
            }
        }
    }

    @Override
    protected void loadExercise() {
    }

    @Override
    protected void loadQuestions(List<Integer> questionIds) {
        super.loadQuestions(questionIds);
        if(exercise.getExerciseType().isResponse()) {
            // In response mode, loading questions switches the timer to time mode and starts it
            // from zero.
            timerView.setTimeMode(TimerView.TimerState.TIME_MODE);
            timerView.start(0);
        }
    }

    @Override
    protected void loadData(List<Integer> questionIds) {

        // A null or empty list returns at once without showing an error, leaving the loading state
        // as it was.
        if (questionIds == null || questionIds.size() <= 0) {
            return;
        }
        executeRequest(new VerifyAnswerAction(this.serial, (ArrayList) questionIds), new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // Only a true result moves on to loading the questions; false and a failed request
                // both offer a retry with questionIds2.
                if (result) {
                    initViews();
                } else {
                    showLoadError(false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading();
                            loadData(questionIds2);
                        }
                    });
                }
            }

            @Override
            public void onFail(MessageProvider messageProvider) {
                showLoadError(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadData(questionIds2);
                    }
                });
            }
        });
    }

    @Override
    protected void showResult() {
    }

    private void initViews() {
        int userId = (int) AssistModule.INSTANCE.getUserState().getUserId();
        // The result of LoadQuestionsAction is not read; on success the base loadQuestions is
        // called with questionIds2 and then the ids are stored on the exercise.
        executeRequest(new LoadQuestionsAction(userId,questionIds2, 0),new RequestCallback<BaseEntry<List<Question>>>() {
            @Override
            public void onSuccess(BaseEntry<List<Question>> listBaseEntry) {
                loadQuestions(questionIds2);
                exercise.setQuestionIds(questionIds2);
            }

            // A failure here shows a load error with a retry that requests the questions again.
            @Override
            public void onFail(MessageProvider messageProvider) {
                showLoadError(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        initViews();
                    }
                });
            }
        });
    }

    @Override
    protected void refreshQuestion() {
    }

    @Override
    protected void commitUserAnswer(CommitDialogType type) {
        EventBus2.postEvent(new String[]{"COMMIT_USER_ANSWER"});
        if (TextUtils.isEmpty(serial)) {
            // Falls back to the serial of the first question in questionIds, which must be
            // non-empty and already cached for this lookup.
            serial = ExerciseDataManager.getQuestion(questionIds.get(0)).getSerialId();
        }
        submitAnswers(exercise.getAnswerList());
    }

    private void submitAnswers(List<BrushAnswer> answers) {
        // With no answers nothing is sent and only a toast is shown.
        if (answers == null || answers.size() <= 0) {
            showToast("未作答");
            return;
        }
        loadMoreProgress.show();
        executeRequest(new SubmitBrushAnswersAction(serial, (ArrayList<BrushAnswer>) answers), new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                loadMoreProgress.hide();
                // A null or false result leaves the screen open with only the progress hidden.
                if (success != null && success) {
                    // The result screen gets a new data object with the same bank and serial, type
                    // RACE_WRONG_EXPLAIN and the original question ids; stored answers are cleared
                    // after the activity is told to finish.
                    SmartExerciseData exerciseData = new SmartExerciseData();
                    exerciseData.setBankId(bankId);
                    exerciseData.setExerciseType(ExerciseType.RACE_WRONG_EXPLAIN);
                    exerciseData.setSerial(serial);
                    exerciseData.setQuestionIds((ArrayList<Integer>) originalQuestionIds);
                    ExerciseNavigator.startSmartEvaluationResult(getActivity(), exerciseData);
                    getActivity().finish();
                    ExerciseDataManager.clearUserAnswers();
                }
            }

            @Override
            public void onFail(MessageProvider messageProvider) {
                loadMoreProgress.hide();
                showToast(messageProvider.getMessage());
            }
        });
    }

    @Override
    protected void doBack() {
        // A quit confirmation appears only in response mode with questions loaded; otherwise back
        // closes the activity directly.
        if(exercise != null && exercise.getExerciseType().isResponse() && questionIds != null && questionIds.size() > 0) {
            exercise.showCommitDialogFragment(CommitDialogType.QUIT, getActivity(), questionIds.size(),
                    R.string.quit, R.string.tip_smart_quit, R.string.tip_paper_quit_complete);
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    protected void showAnswerCard() {
        DialogHelper.show(getActivity().getSupportFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
            @Override
            public DialogFragment build() {
                // The card size comes from originalQuestionIds, and the current pager page is
                // passed as the position.
                return AnswerCardDialogFragment.newInstance(exercise.getExerciseType(), exercise.getDataPolity(),
                        originalQuestionIds.size(),
                        viewPager.getCurrentItem());
            }
        }, "answercard_dialog");
    }

    @Override
    public void onTimeout(View view) {
    }
}
