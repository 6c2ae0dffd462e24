/*
 * Retrieves refreshed question data for one question within a course catalogue through
 * RefreshQuestionService. execute delegates to refreshQuestion, which passes the course, catalogue
 * and question ids in that order.
 */
package com.hy.up91.android.edu.action;

import com.hy.up91.android.edu.service.remote.RefreshQuestionService;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.model.RefreshQuestion;

import java.io.Serializable;

public class RefreshQuestionAction implements Action {

    @Override
    public Serializable execute() throws Exception {
        return refreshQuestion();
    }

    /**
     * Declares only BizException. The RefreshQuestion result must be Serializable for execute to
     * return it.
     */
    public RefreshQuestion refreshQuestion() throws BizException {
        return RefreshQuestionService.getRefreshQuestion(courseId, catalogueId, questionId);
    }

    /**
     * All three ids are 0 when the no-argument constructor is used.
     */
    private int courseId;
    private int catalogueId;
    private int questionId;

    public RefreshQuestionAction() {

    }

    public RefreshQuestionAction(int courseId, int catalogueId, int questionId) {
        this.courseId = courseId;
        this.catalogueId = catalogueId;
        this.questionId = questionId;
    }
}
