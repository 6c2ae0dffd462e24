/*
 * One page of the note pager: it loads a single question by id and shows it in explanation mode
 * while the page is visible. A failed request or an empty result shows a retry view, which
 * requests the same id again. The banner is taken from the advertisement cached on
 * BaseExerciseFragment.
 */
package com.up91.android.exercise.view.fragment;

import android.os.Bundle;
import android.view.View;

import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.up91.android.exercise.action.QuestionAction;
import com.up91.android.exercise.service.model.UserAnswer;
import com.up91.android.exercise.service.model.question.Question;
import com.up91.android.exercise.view.exercise.QuestionParam;

public class MyNoteQuestionExerciseFragment extends BaseRaceQuestionFragment {

    @Override
    protected void onAnswerChanged(UserAnswer userAnswer) {

    }

    public static MyNoteQuestionExerciseFragment newInstance(QuestionParam questionParam) {
        MyNoteQuestionExerciseFragment fragment = new MyNoteQuestionExerciseFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXERCISE_CONTAINER", questionParam);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Explanation mode follows visibility, and the start time is reset each time the page
        // comes into view.
        this.isExplainMode = isVisibleToUser;
        if (isVisibleToUser) {
            startTime = System.currentTimeMillis();
        }
        if (exerciseParam == null || question == null)
            return;
    }

    @Override
    protected void requestQuestion(final int questionId) {
        executeRequest(new QuestionAction(questionId), new RequestCallback<Question>() {
            @Override
            public void onSuccess(Question data) {
                // An empty result is treated as a failure, with the same retry path as onFail.
                if (data == null) {
                    showLoadFailure(false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retrying restores the content area, restarts the loader and requests
                            // the same question id again.
                            showContent();
                            loader.startLoading();
                            requestQuestion(questionId);
                        }
                    });
                    return;
                }
                loader.stopLoading();
                // Tells listeners to refresh their collection state once the question has loaded.
                EventBus2.post("UPDATE_COLLECTION");
                showContent();
                showQuestion(exerciseParam, data);
            }

            @Override
            public void onFail(RequestCallback.MessageProvider msgProvider) {
                loader.stopLoading();
                showLoadFailure(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showContent();
                        loader.startLoading();
                        requestQuestion(questionId);
                    }
                });
            }
        });
    }

    @Override
    protected void showBanner() {
        // Reads the ad that the parent fragment stored in a static field, so every page shares one
        // ad.
        Advertisement ad = BaseExerciseFragment.advertisement;
        if(ad!=null){
            bannerAd.setVisibility(View.VISIBLE);
            webBannerAd.setVisibility(View.GONE);
            bannerAd.loadAds(ad.getItems(), 6);
            // bannerLayout is only made visible when there is an ad; without one, only bannerAd is
            // hidden.
            bannerLayout.setVisibility(View.VISIBLE);
        }else {
            bannerAd.setVisibility(View.GONE);
        }
    }
}
