/*
 * Carries one evaluations response: the overall rating summary and one page of evaluations;
 * EvaluationsFragment handles either being null.
 */
package com.nd.android.lesson.course.detail;

import com.nd.android.lesson.model.CourseEvaluates;
import com.nd.android.lesson.model.CourseTotalEvaluate;

public class EvaluationsResult {
    private CourseTotalEvaluate totalEvaluate;
    private CourseEvaluates evaluates;

    public EvaluationsResult(CourseTotalEvaluate totalEvaluate, CourseEvaluates evaluates) {
        this.totalEvaluate = totalEvaluate;
        this.evaluates = evaluates;
    }

    public CourseEvaluates getEvaluates() {
        return evaluates;
    }

    public CourseTotalEvaluate getTotalEvaluate() {
        return totalEvaluate;
    }
}
