/*
 * A read-only question pager for a learner's note list, opened on a given question with every
 * question shown in explanation mode. isArgumentsValid reads the start question id, the full id
 * list and the ad flag, and sets up the exercise. requestExerciseData runs SaveNotesAction, then
 * either builds the pager or shows the load failure. Leaving runs SubmitTextAction and closes the
 * activity whether or not it succeeds. There is no paging, because the whole id list arrives in
 * the arguments.
 */
package com.up91.android.exercise.view.fragment;

import android.os.Bundle;
import android.view.View;

import com.nd.hy.android.hermes.frame.action.None;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.up91.android.exercise.action.SaveNotesAction;
import com.up91.android.exercise.action.SubmitTextAction;
import com.up91.android.exercise.view.adapter.QuestionPagerAdapter;
import com.up91.android.exercise.view.exercise.ComQuestionExercise;
import com.up91.android.exercise.view.exercise.ExerciseType;

import java.util.ArrayList;

public class MyNoteExerciseFragment extends BaseExerciseFragment {

    private int questionId;
    /**
     * True when the caller already loaded the advertisement, so showContent doesn't load it again.
     */
    private boolean hasLoadAd;

    public static MyNoteExerciseFragment newInstance(Bundle arguments) {
        MyNoteExerciseFragment fragment = new MyNoteExerciseFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected boolean isArgumentsValid() {
        Bundle args = getArguments();
        // Missing arguments fail validation before any field is set.
        if (args == null)
            return false;
        questionId = args.getInt("QUESTION_ID");
        questionIds.addAll((ArrayList<Integer>) args.getSerializable("QUESTION_IDS"));
        hasLoadAd = args.getBoolean("has_load_advertisement");
        // RACE_ALL_EXPLAIN, together with the my-note flag, makes each page open showing its
        // explanation.
        exercise = new ComQuestionExercise(ExerciseType.RACE_ALL_EXPLAIN);
        exercise.setIsMyNoteType(true);
        return true;
    }

    @Override
    protected void requestExerciseData() {
        // The cast requires questionIds to be an ArrayList.
        executeRequest(new SaveNotesAction(questionId, (ArrayList<Integer>) questionIds),
                new RequestCallback<None>() {

                    @Override
                    public void onSuccess(None data) {
                        showContent();
                    }

                    @Override
                    public void onFail(RequestCallback.MessageProvider msgProvider) {
                        showLoadFailed();
                    }
                });

    }

    @Override
    protected void showContent() {
        prepareExerciseView();
        super.showContent();
        setFunctionClickListener(toolbarClickListener);
        // Note review has no time limit, so the timer is hidden.
        timerView.setVisibility(View.GONE);
        setFavouriteBg();
        if (!hasLoadAd) {
            loadAdvertisement();
        }
    }

    @Override
    protected void prepareExerciseView() {
        // The first call builds the adapter and jumps to the requested question; later calls only
        // refresh the pages.
        if (exercisePagerAdapter == null) {
            exercisePagerAdapter = new QuestionPagerAdapter(getActivity(), getChildFragmentManager(), new MyNoteQuestionExerciseFragment(), questionIds, exercise.getShowPolity());
            totalCount = questionIds.size();
            exercisePagerAdapter.setTotalCount(totalCount);
            exercisePager.setAdapter(exercisePagerAdapter);
            // The pager starts on the question the user picked, found by its position in the id
            // list.
            exercisePager.setCurrentItem(questionIds.indexOf(questionId));
        } else {
            exercisePagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void doBack() {
        // Shows the loading view without its text while the submit runs.
        loadingView.setVisibility(View.VISIBLE);
        loadingTextView.setVisibility(View.GONE);
        executeRequest(new SubmitTextAction(), new RequestCallback<None>() {
            @Override
            public void onSuccess(None data) {
                getActivity().finish();
            }

            @Override
            public void onFail(RequestCallback.MessageProvider msgProvider) {
                showToast(msgProvider.getMessage());
                getActivity().finish();
            }
        });
    }

    @Override
    public void loadQuestions() {
    }

    @Override
    protected void loadNextPage() {

    }
}
