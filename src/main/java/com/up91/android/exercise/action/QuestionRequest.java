/*
 * An Action whose execute hands the course, question and serial ids, the error-question type and
 * the subject flag it was built with to QuestionLoader.loadQuestion. The three-argument
 * constructor sets the last two to 0 and false. The no-argument constructor leaves every field at
 * its default, so the serial id stays null.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.QuestionLoader;
import com.up91.android.exercise.service.model.question.Question;

import java.io.Serializable;

/**
 * Action that loads one question of a serial (with its user answer and favourite state) through
 * QuestionLoader.
 */
public class QuestionRequest implements Action {
    private int courseId;
    private int questionId;
    private String serialId;
    private int errorQuestionType;
    private boolean isSubjectQuestion;

    public QuestionRequest() {}

    public QuestionRequest(int courseId, int questionId, String serialId) {
        this(courseId, questionId, serialId, 0, false);
    }

    public QuestionRequest(int courseId, int questionId, String serialId, int errorQuestionType,
                           boolean isSubjectQuestion) {
        this.courseId = courseId;
        this.questionId = questionId;
        this.serialId = serialId;
        this.errorQuestionType = errorQuestionType;
        this.isSubjectQuestion = isSubjectQuestion;
    }

    @Override
    public Serializable execute() throws Exception {
        return fetchQuestion();
    }

    /**
     * Can also be called directly to get the result typed as Question rather than Serializable;
     * exceptions from the loader pass through unchanged.
     */
    public Question fetchQuestion() throws Exception {
        return QuestionLoader.loadQuestion(courseId, questionId, serialId, errorQuestionType, isSubjectQuestion);
    }
}
