/*
 * Shows one question page of a smart exercise, built from a QuestionParam in the arguments. It
 * times how long the page has been visible and stamps that time on each changed answer before
 * saving it in the background.
 */
package com.up91.android.exercise.view.fragment;

import android.os.Bundle;

import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.util.SafeAsyncTask2;
import com.up91.android.exercise.service.model.UserAnswer;
import com.up91.android.exercise.view.common.GuideDialogHelper;
import com.up91.android.exercise.view.exercise.QuestionParam;

public class SmartQuestionFragment extends BaseRaceQuestionFragment {

  public static SmartQuestionFragment newInstance(QuestionParam param) {
    SmartQuestionFragment fragment = new SmartQuestionFragment();
    Bundle args = new Bundle();
    args.putSerializable("EXERCISE_CONTAINER", param);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    isExplainMode = isVisibleToUser;
    // If the param or question is not ready yet, the start time is set only while it is still
    // negative, so an earlier stamp is kept.
    if (exerciseParam == null || question == null) {
      if(startTime<0){
        startTime =System.currentTimeMillis();
      }
      return;
    }
    if (isVisibleToUser) {
      // The clock restarts every time the page becomes visible, so cost covers only the latest
      // visit.
      startTime = System.currentTimeMillis();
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
  protected void onAnswerChanged(UserAnswer userAnswer) {
    if (userAnswer != null) {
      // Whole seconds since startTime, truncated: 12,750 ms gives 12.
      userAnswer.setCostSeconds((int) ((System.currentTimeMillis() - startTime) / 1000));
    }
    // Save the answer in the background
    (new SafeAsyncTask2<Void>() {

      @Override
      public Void call() throws Exception {
        question.getUserAnswer().save();
        return null;
      }

      @Override
      protected void onSuccess(Void aVoid) throws Exception {
        super.onSuccess(aVoid);
        // After the save, if answeredSingle is set, posts QUESTION_CHANGE_POSITION with position
        // plus 2.
        if (answeredSingle) {
          EventBus2.postEventWithData("QUESTION_CHANGE_POSITION", position+2);
        }
      }

    }).execute();
  }

}
