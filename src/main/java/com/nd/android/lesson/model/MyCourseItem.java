/*
 * Course entry that Jackson fills from JSON and that can also be stored as a row through
 * ActiveAndroid's Model base class. Only fields marked @Column are stored; courseLive,
 * courseLiveId, latestLiveTime and hasDownResource are held in memory only. Nested values such as
 * the last view, teachers and covers are declared with an element type and isJsonText = true, each
 * as a single column. uid has no JSON key and is set with setUid to tie the row to a user.
 */
package com.nd.android.lesson.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class MyCourseItem extends Model implements Serializable {

    @JsonProperty("course_id")
    @Column
    private long courseId;

    @JsonProperty("course_title")
    @Column
    private String courseTitle;

    @JsonProperty("sub_title")
    @Column
    private String subTitle;

    @JsonProperty("course_live")
    private String courseLive;

    @JsonProperty("course_live_id")
    private String courseLiveId;

    @JsonProperty("latest_live_time")
    private String latestLiveTime;

    @JsonProperty("user_last_view")
    @Column(element = UserLastView.class, isJsonText = true)
    private UserLastView userLastView;

    @JsonProperty("teachers")
    @Column(collection = List.class, element = Teacher.class, isJsonText = true)
    private List<Teacher> teachers;

    @Column
    private long uid;

    private boolean hasDownResource;

    @JsonProperty("course_covers")
    @Column(collection = List.class,element = EnrolmentsCourse.CourseCovers.class, isJsonText = true)
    private List<EnrolmentsCourse.CourseCovers> courseCovers;


    @JsonProperty("live_type")
    @Column
    private int liveType;


    public String getSubTitle() {
        return subTitle;
    }

    public long getCourseId() {
        return courseId;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public String getCourseLive() {
        return courseLive;
    }

    public String getCourseLiveId() {
        return courseLiveId;
    }

    public UserLastView getUserLastView() {
        return userLastView;
    }


    public List<Teacher> getTeachers() {
        return teachers;
    }

    public boolean isHasDownResource() {
        return hasDownResource;
    }

    public void setHasDownResource(boolean hasDownResource) {
        this.hasDownResource = hasDownResource;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public void setCourseLive(String courseLive) {
        this.courseLive = courseLive;
    }

    public void setCourseLiveId(String courseLiveId) {
        this.courseLiveId = courseLiveId;
    }

    public void setUserLastView(UserLastView userLastView) {
        this.userLastView = userLastView;
    }


    public void setTeachers(List<Teacher> teachers) {
        this.teachers = teachers;
    }


    public void setUid(long uid) {
        this.uid = uid;
    }

    public List<EnrolmentsCourse.CourseCovers> getCourseCovers() {
        return courseCovers;
    }

    public void setCourseCovers(List<EnrolmentsCourse.CourseCovers> courseCovers) {
        this.courseCovers = courseCovers;
    }

    /**
     * Returns the first cover only when the list is non-null, non-empty and its first entry is
     * non-null; otherwise it returns a fresh empty CourseCovers so callers never receive null.
     * Later entries are not searched: for a list of [null, X] the result is a new CourseCovers,
     * not X.
     */
    public EnrolmentsCourse.CourseCovers getCourseCover() {
        if (courseCovers != null && courseCovers.size() > 0) {
            if (courseCovers.get(0) != null) {
                return courseCovers.get(0);
            }
        }
        return new EnrolmentsCourse.CourseCovers();
    }

    /**
     * Teacher keeps only the logo_url value, read through getLogo.
     */
    public static class Teacher {

        @JsonProperty("logo_url")
        private String logo;

        public String getLogo() {
            return logo;
        }

    }

    public int getLiveType() {
        return liveType;
    }

    public String getLatestLiveTime() {
        return latestLiveTime;
    }
}
