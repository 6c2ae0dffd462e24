/*
 * Pairs a recommended-course list with an advertisement. Both are set once in the constructor and
 * only read afterwards. Since it is Serializable, serializing it also requires both held objects
 * to be serializable.
 */
package com.nd.android.lesson.course.classroom;

import com.nd.android.lesson.model.CourseRecommendedList;
import com.nd.hy.android.hermes.assist.model.Advertisement;

import java.io.Serializable;

/**
 * 课堂广告和课程列表
 */
public class MergeAdsAndCourses implements Serializable {
    private CourseRecommendedList courses;
    private Advertisement ads;

    public MergeAdsAndCourses(CourseRecommendedList courses, Advertisement ads) {
        this.courses = courses;
        this.ads = ads;
    }

    public Advertisement getAds() {
        return ads;
    }

    public CourseRecommendedList getCourses() {
        return courses;
    }
}
