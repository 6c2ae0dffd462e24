/*
 * Bundles the parts of one course detail: course info, the root Chapter of its catalog, the
 * overall evaluation and a list of evaluations. The constructor sets all four, and separate
 * setters can replace each one. pagerEvaluate is not part of the constructor and stays null until
 * setPagerEvaluate is called.
 */
package com.nd.android.lesson.model;

import com.nd.android.bk.qa.view.model.PagerEvaluate;

import java.io.Serializable;

public class CourseDetail implements Serializable {
    /**
     * 课程信息
     */
    private CourseInfo lessonseInfo;
    private Chapter courseChapter;

    private CourseTotalEvaluate courseTotalEvaluate;

    private CourseEvaluates courseEvaluate;

    public void setCourseTotalEvaluate(CourseTotalEvaluate courseTotalEvaluate) {
        this.courseTotalEvaluate = courseTotalEvaluate;
    }

    public CourseTotalEvaluate getCourseTotalEvaluate() {
        return courseTotalEvaluate;
    }

    /**
     * Takes all four parts without checks, so any of them may be null.
     */
    public CourseDetail(CourseInfo lessonseInfo, Chapter courseChapter,CourseTotalEvaluate courseTotalEvaluate, CourseEvaluates courseEvaluate) {
        this.lessonseInfo = lessonseInfo;
        this.courseChapter = courseChapter;
        this.courseTotalEvaluate = courseTotalEvaluate;
        this.courseEvaluate = courseEvaluate;
    }


    public void setLessonseInfo(CourseInfo lessonseInfo) {
        this.lessonseInfo = lessonseInfo;
    }

    public void setCourseChapter(Chapter courseChapter) {
        this.courseChapter = courseChapter;
    }

    public void setCourseEvaluate(CourseEvaluates courseEvaluate) {
        this.courseEvaluate = courseEvaluate;
    }

    public CourseInfo getLessonseInfo() {
        return lessonseInfo;
    }

    public Chapter getCourseChapter() {
        return courseChapter;
    }

    public CourseEvaluates getCourseEvaluate() {
        return courseEvaluate;
    }

    /**
     * Set only through setPagerEvaluate, independently of the four constructor parts.
     */
    private PagerEvaluate pagerEvaluate;

    public PagerEvaluate getPagerEvaluate() {
        return pagerEvaluate;
    }

    public void setPagerEvaluate(PagerEvaluate pagerEvaluate) {
        this.pagerEvaluate = pagerEvaluate;
    }
}
