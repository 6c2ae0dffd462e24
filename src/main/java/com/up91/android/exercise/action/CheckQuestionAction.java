/*
 * Sends one question's answer through PracticeService.commitAnswer and returns the Boolean result.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.PracticeService;
import com.up91.android.exercise.service.model.question.Question;

import java.io.Serializable;

public class CheckQuestionAction implements Action {
    /**
     * The same Question reference the caller passed in is stored and later handed on.
     */
    private Question question;

    @Override
    public Serializable execute() throws Exception {
        return checkQuestion();
    }

    /**
     * With this constructor question stays null when execute runs.
     */
    public CheckQuestionAction() {}

    public CheckQuestionAction(Question question) {
        this.question = question;
    }

    public Boolean checkQuestion() throws Exception {
        return PracticeService.commitAnswer(question);
    }
}
