/*
 * Fetches a user's error questions for a paper by calling PracticeService.loadErrorQuestions with
 * the stored ids and returning its RequestErrorQuestion.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.PracticeService;
import com.up91.android.exercise.service.model.request.RequestErrorQuestion;

import java.io.Serializable;

public class ErrorQuestionAction implements Action {
    private int paperId;
    private int userId;

    @Override
    public Serializable execute() throws Exception {
        return fetchErrorQuestion();
    }

    /**
     * With this constructor both ids stay 0, and that is what loadErrorQuestions receives.
     */
    public ErrorQuestionAction() {}

    public ErrorQuestionAction(int paperId, int userId) {
        this.paperId = paperId;
        this.userId = userId;
    }

    public RequestErrorQuestion fetchErrorQuestion() throws Exception {
        return PracticeService.loadErrorQuestions(paperId, userId);
    }
}
