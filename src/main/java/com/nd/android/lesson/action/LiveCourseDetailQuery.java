/*
 * Loads live course details by course code through CourseApi, passing a forceRefresh flag along
 * with it. execute returns loadDetail's result.
 */
package com.nd.android.lesson.action;

import com.nd.android.lesson.model.LiveCourseDetail;
import com.nd.android.lesson.service.api.facade.CourseApi;
import com.nd.hy.android.hermes.frame.action.Action;

import java.io.Serializable;

public class LiveCourseDetailQuery implements Action {

    private String courseCode;

    /**
     * Passed straight to getLiveCourseDetail, which decides what the flag changes.
     */
    private boolean forceRefresh;

    @Override
    public Serializable execute() throws Exception {
        return loadDetail();
    }

    public LiveCourseDetailQuery(String courseCode, boolean forceRefresh) {
        super();
        this.courseCode = courseCode;
        this.forceRefresh = forceRefresh;
    }

    /**
     * With no arguments the code is null and forceRefresh is false.
     */
    public LiveCourseDetailQuery() {
        super();
    }

    public LiveCourseDetail loadDetail() throws Exception {
        return CourseApi.getLiveCourseDetail(courseCode, forceRefresh);
    }

}
