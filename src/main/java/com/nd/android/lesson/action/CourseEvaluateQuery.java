/*
 * Calls CourseEvaluateApi.saveAdditionalEvaluate with the stored course id and token, and returns
 * the CourseEvaluate it gives. Unlike the call that takes a user, no user id is sent.
 */
package com.nd.android.lesson.action;

import com.nd.android.lesson.model.CourseEvaluate;
import com.nd.android.lesson.service.api.facade.CourseEvaluateApi;
import com.nd.hy.android.hermes.frame.action.Action;

import java.io.Serializable;

public class CourseEvaluateQuery implements Action {

    private int courseId;
    private String token;

    @Override
    public Serializable execute() throws Exception {
        return loadEvaluate();
    }

    /**
     * The default constructor leaves courseId at 0 and token null.
     */
    public CourseEvaluateQuery() {
        super();
    }

    public CourseEvaluateQuery(int courseId, String token) {
        super();
        this.courseId = courseId;
        this.token = token;
    }

    public CourseEvaluate loadEvaluate() throws Exception {
        return CourseEvaluateApi.saveAdditionalEvaluate(courseId, token);
    }

}
