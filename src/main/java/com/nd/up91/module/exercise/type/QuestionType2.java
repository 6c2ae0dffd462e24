/*
 * Declares what a question type supplies to the exercise screens: grading a user's answer against
 * a question, converting option indices to and from a letter string, loading a paper with a notify
 * callback, and drawing a question's body, summary and explanation into FrameLayout containers
 * handed in by the caller.
 */
package com.nd.up91.module.exercise.type;

import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.nd.up91.module.exercise.data.AnswerResult;
import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.data.Question;
import com.nd.up91.module.exercise.data.UserAnswer;
import com.nd.up91.module.exercise.view.callback.NotifyCallback;
import com.nd.up91.module.exercise.view.callback.ViewCallback;

import java.util.List;

public interface QuestionType2 {


    AnswerResult checkResult(Question question, UserAnswer userAnswer);

    /**
     * In SingleChoiceType index 0 becomes A here and fromLetters reverses it, so the two are read
     * as a pair.
     */
    String toLetters(List<Integer> indexList);

    List<Integer> fromLetters(String letters);

    void loadPaper(FragmentActivity activity, Paper paper, NotifyCallback notifyCallback);

    void renderBody(FrameLayout bodyContainerView, Question question);

    void renderSummary(FrameLayout summaryContainerView, Question question, int itemIndex, int cardItemType, int paperType, int currentIndex);

    void setViewCallback(ViewCallback viewCallback);

    void renderExplain(FrameLayout explainContainerView, Question question);
}
