/*
 * Submits a question's answer through PracticeService.commitAnswer, the same call that
 * CheckQuestionAction makes, and returns its Boolean.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.PracticeService;
import com.up91.android.exercise.service.model.question.Question;

import java.io.Serializable;

public class SubmitQuestionAction implements Action {
    private Question question;

    @Override
    public Serializable execute() throws Exception {
        return submitQuestion();
    }

    /**
     * With this constructor question stays null when execute runs.
     */
    public SubmitQuestionAction() {}

    public SubmitQuestionAction(Question question) {
        this.question = question;
    }

    public Boolean submitQuestion() throws Exception {
        return PracticeService.commitAnswer(question);
    }
}
