/*
 * Fetches a single Question by id through NoteService.getQuestion.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.NoteService;
import com.up91.android.exercise.service.model.question.Question;

import java.io.Serializable;

public class QuestionAction implements Action {
    private int questionId;

    @Override
    public Serializable execute() throws Exception {
        return fetchQuestion();
    }

    /**
     * With this constructor questionId stays 0, and getQuestion is asked for id 0.
     */
    public QuestionAction() {}

    public QuestionAction(int questionId) {
        this.questionId = questionId;
    }

    public Question fetchQuestion() throws Exception {
        return NoteService.getQuestion(questionId);
    }
}
