/*
 * Supplies a question type that does nothing: grading reports UNDO, letter conversion yields an
 * empty string or a new empty list, and every loading, rendering and callback method has an empty
 * body, so it can fill the QuestionType2 slot while touching no views or data.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 什么操作都不干的类型
 */
public class EmptyQuestionType implements QuestionType2 {
    @Override
    public AnswerResult checkResult(Question question, UserAnswer userAnswer) {
        // Neither argument is read, so any answer, including a null one, is reported as not
        // attempted.
        return AnswerResult.UNDO;
    }

    @Override
    public String toLetters(List<Integer> itemNos) {
        return "";
    }

    @Override
    public List<Integer> fromLetters(String letters) {
        // The letters argument is never read, so null input also returns a new empty list.
        return new ArrayList<Integer>();
    }

    @Override
    public void loadPaper(FragmentActivity activity, Paper paper, NotifyCallback notifyCallback) {

    }

    @Override
    public void renderBody(FrameLayout bodyContainerView, Question question) {

    }

    @Override
    public void renderSummary(FrameLayout summaryContainerView, Question question, int itemIndex, int itemTotal, int checkMode, int index) {

    }

    @Override
    public void setViewCallback(ViewCallback viewCallback) {

    }

    @Override
    public void renderExplain(FrameLayout explainContainerView, Question question) {

    }
}
