/*
 * Asks PurchaseCheckApi whether the course with the stored id has been purchased, and returns that
 * Boolean as the action's result.
 */
package com.nd.android.lesson.action;

import com.nd.android.lesson.service.api.facade.PurchaseCheckApi;
import com.nd.hy.android.hermes.frame.action.Action;

import java.io.Serializable;

public class CourseEnrollmentCheck implements Action {

    private long courseId;

    @Override
    public Serializable execute() throws Exception {
        return checkEnrolled();
    }

    public CourseEnrollmentCheck(long courseId) {
        super();
        this.courseId = courseId;
    }

    public CourseEnrollmentCheck() {
        super();
    }

    /**
     * The boxed Boolean from the API is returned as is, so execute can yield it as a Serializable.
     */
    public Boolean checkEnrolled() throws Exception {
        return PurchaseCheckApi.isPurchased(courseId);
    }

}
