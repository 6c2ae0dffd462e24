/*
 * Submits a course evaluation: execute calls CourseEvaluateApi.saveCourseEvaluate with the user
 * id, course id and token set at construction, and returns the resulting CourseEvaluate.
 */
package com.nd.android.lesson.action;

import com.nd.android.lesson.model.CourseEvaluate;
import com.nd.android.lesson.service.api.facade.CourseEvaluateApi;
import com.nd.hy.android.hermes.frame.action.Action;

import java.io.Serializable;

public class CourseEvaluateByLessonQuery implements Action {

    private int userId;
    private int courseId;
    private String token;

    @Override
    public Serializable execute() throws Exception {
        return loadEvaluate();
    }

    /**
     * With no arguments the ids are 0 and the token is null, and all are passed to the API
     * unchanged.
     */
    public CourseEvaluateByLessonQuery() {
        super();
    }

    public CourseEvaluateByLessonQuery(int userId, int courseId, String token) {
        super();
        this.userId = userId;
        this.courseId = courseId;
        this.token = token;
    }

    public CourseEvaluate loadEvaluate() throws Exception {
        return CourseEvaluateApi.saveCourseEvaluate(userId, courseId, token);
    }

}
