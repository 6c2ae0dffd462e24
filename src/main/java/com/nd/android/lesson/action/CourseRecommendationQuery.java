/*
 * Loads one page of recommended courses for a user through RecommendedCourseApi. execute delegates
 * to loadRecommendations, which passes the user id and paging values through unchanged.
 */
package com.nd.android.lesson.action;

import com.nd.android.lesson.model.CourseRecommendedList;
import com.nd.android.lesson.service.api.facade.RecommendedCourseApi;
import com.nd.hy.android.hermes.frame.action.Action;

import java.io.Serializable;

public class CourseRecommendationQuery implements Action {

    private int userId;

    /**
     * pageIndex and pageSize are not checked here, and the no-argument constructor leaves them and
     * userId at 0.
     */
    private int pageIndex;

    private int pageSize;

    @Override
    public Serializable execute() throws Exception {
        return loadRecommendations();
    }

    public CourseRecommendationQuery(int userId, int pageIndex, int pageSize) {
        super();
        this.userId = userId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public CourseRecommendationQuery() {
        super();
    }

    public CourseRecommendedList loadRecommendations() throws Exception {
        return RecommendedCourseApi.getRecommendedCourses(userId, pageIndex, pageSize);
    }
}
