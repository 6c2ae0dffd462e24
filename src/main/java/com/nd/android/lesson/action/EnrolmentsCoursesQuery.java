/*
 * Fetches a page of the courses a user is enrolled in through EnrolmentsApi, using the user id and
 * page index fixed at construction. No page size is sent.
 */
package com.nd.android.lesson.action;

import com.nd.android.lesson.model.EnrolmentsCourses;
import com.nd.android.lesson.service.api.facade.EnrolmentsApi;
import com.nd.hy.android.hermes.frame.action.Action;

import java.io.Serializable;

public class EnrolmentsCoursesQuery implements Action {

    private int userId;
    private int pageIndex;

    @Override
    public Serializable execute() throws Exception {
        return loadEnrolments();
    }

    public EnrolmentsCoursesQuery(int userId, int pageIndex) {
        super();
        this.userId = userId;
        this.pageIndex = pageIndex;
    }

    /**
     * The default constructor leaves userId and pageIndex at 0.
     */
    public EnrolmentsCoursesQuery() {
        super();
    }

    public EnrolmentsCourses loadEnrolments() throws Exception {
        return EnrolmentsApi.getEnrolledCourses(userId, pageIndex);
    }
}
