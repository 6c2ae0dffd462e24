/*
 * Retrieves a course's info from CourseApi by the long course id given at construction, and
 * execute returns that CourseInfo unchanged.
 */
package com.nd.android.lesson.action;

import com.nd.android.lesson.model.CourseInfo;
import com.nd.android.lesson.service.api.facade.CourseApi;
import com.nd.hy.android.hermes.frame.action.Action;

import java.io.Serializable;

public class CourseInfoQuery implements Action {

    private long courseId;

    @Override
    public Serializable execute() throws Exception {
        return loadCourseInfo();
    }

    /**
     * If left unset, courseId is 0 when loadCourseInfo runs.
     */
    public CourseInfoQuery() {
        super();
    }

    public CourseInfoQuery(long courseId) {
        super();
        this.courseId = courseId;
    }

    public CourseInfo loadCourseInfo() throws Exception {
        return CourseApi.getCourseInfo(courseId);
    }

}
