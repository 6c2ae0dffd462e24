/*
 * Describes a course the user is enrolled in, kept both as a JSON payload and as an ActiveAndroid
 * table row. Plain @Column fields become columns. Fields marked isJsonText, such as covers,
 * teachers and last view, are stored as JSON text and rebuilt into the given collection and
 * element types. Some fields carry no @Column, so they live only in memory and come back unset
 * when a row is loaded. getCourseCoverUrl and isLiveWillBegin derive display values from the
 * stored data and the session's server time.
 */
package com.nd.android.lesson.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我学习的课程
 */
public class EnrolmentsCourse extends Model implements Serializable {

    /**
     * Has no JSON key, so the caller must set it to tie the row to a user before saving.
     */
    @Column
    private long uid;

    @Column
    @JsonProperty("course_id")
    private long courseId;

    @Column
    @JsonProperty("course_title")
    private String courseTitle;

    @Column
    @JsonProperty("course_live")
    private String courseLive;

    @Column
    @JsonProperty("course_live_id")
    private String courseLiveId;

    @Column
    @JsonProperty("course_logo")
    private String courseLogo;

    @Column
    @JsonProperty("course_edays")
    private String courseEdays;

    /**
     * Saved as one JSON text column and read back into an ArrayList of CourseCovers.
     */
    @Column(isJsonText = true, element = CourseCovers.class, collection = ArrayList.class)
    @JsonProperty("course_covers")
    private List<CourseCovers> courseCovers;

    /**
     * Local flag with no JSON key, stored so the offline state survives reloads.
     */
    @Column
    private boolean hasOffLineCourseResource;

    @Column(isJsonText = true)
    @JsonProperty("user_last_view")
    private UserLastView userLastView;

    //学习列表 课程回放数目
    @Column
    private int resCount;


    /**
     * Not a column, so rows read from the database have it unset, and isLiveWillBegin then parses
     * that unset value.
     */
    @JsonProperty("latest_live_time")
    private String latestLiveTime;

    @Column(isJsonText = true, collection = ArrayList.class, element = Teacher.class)
    @JsonProperty("teachers")
    private List<Teacher> teachers;


    /**
     * Neither column nor JSON field; it is filled only by getCourseCoverUrl.
     */
    private String courseCoverUrl;
    private boolean isRecommend;

    /**
     * Takes the first cover's URL and caches it. An empty or null list, or a null first entry,
     * returns the previously cached value, which starts as null.
     */
    public String getCourseCoverUrl() {
        courseCovers = getCourseCovers();
        if (courseCovers != null && courseCovers.size() > 0) {
            if (courseCovers.get(0) != null) {
                courseCoverUrl = courseCovers.get(0).getUrl();
            }
        }
        return courseCoverUrl;
    }

    public int getResCount() {
        return resCount;
    }

    public void setResCount(int resCount) {
        this.resCount = resCount;
    }

    public boolean isHasOffLineCourseResource() {
        return hasOffLineCourseResource;
    }

    public void setHasOffLineCourseResource(boolean hasOffLineCourseResource) {
        this.hasOffLineCourseResource = hasOffLineCourseResource;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public String getCourseLive() {
        return courseLive;
    }

    public void setCourseLive(String courseLive) {
        this.courseLive = courseLive;
    }

    public String getCourseLiveId() {
        return courseLiveId;
    }

    public void setCourseLiveId(String courseLiveId) {
        this.courseLiveId = courseLiveId;
    }

    public String getCourseLogo() {
        return courseLogo;
    }

    public void setCourseLogo(String courseLogo) {
        this.courseLogo = courseLogo;
    }

    public String getCourseEdays() {
        return courseEdays;
    }

    public void setCourseEdays(String courseEdays) {
        this.courseEdays = courseEdays;
    }

    public List<CourseCovers> getCourseCovers() {
        return courseCovers;
    }

    public void setCourseCovers(List<CourseCovers> courseCovers) {
        this.courseCovers = courseCovers;
    }

    public UserLastView getUserLastView() {
        return userLastView;
    }

    public void setUserLastView(UserLastView userLastView) {
        this.userLastView = userLastView;
    }


    public boolean isRecommend() {
        return isRecommend;
    }

    public void setRecommend(boolean isRecommend) {
        this.isRecommend = isRecommend;
    }


    public String getLatestLiveTime() {
        return latestLiveTime;
    }

    public void setLatestLiveTime(String latestLiveTime) {
        this.latestLiveTime = latestLiveTime;
    }


    public List<Teacher> getTeachers() {
        return teachers;
    }

    public void setTeachers(List<Teacher> teachers) {
        this.teachers = teachers;
    }

    /**
     * Integer division truncates toward zero, so a live 9.5 hours ahead gives 9 and returns true,
     * while 10.5 hours gives 10 and returns false. A live that started 2 hours ago gives -2, so
     * past lives also return true.
     */
    public boolean isLiveWillBegin() {
        AssistSession assistSession = AssistSession.getInstance();
        // 距最近一次直播的小时数
        long liveTime = (DateUtil.formatLong(latestLiveTime) - assistSession.getServerTime()) / (60 * 60 * 1000);
        if (liveTime < 10) {
            return true;
        }
        return false;
    }

    /**
     * Element type for the course_covers JSON text column. It must stay Serializable because the
     * enclosing course is serialized with its list.
     */
    public static class CourseCovers implements Serializable {

        @com.fasterxml.jackson.annotation.JsonProperty("id")
        private int id;

        @com.fasterxml.jackson.annotation.JsonProperty("url")
        private String url;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

}
