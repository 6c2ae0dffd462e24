/*
 * Serializable description of a course: its id, title and cover image URL, with further data kept
 * in exData.
 */
package com.nd.hy.android.platform.course.view.model;

import java.io.Serializable;

/**
 * 课程信息：ID、标题、封面，业务数据放在 exData 里。
 */
public class PlatformCourseInfo implements Serializable {

    private String courseId;
    private String title;
    private String imageUrl;
    /**
     * Starts as an empty ExtendData, so getExData returns null only after setExData(null).
     */
    private ExtendData exData = new ExtendData();

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public ExtendData getExData() {
        return exData;
    }

    public void setExData(ExtendData exData) {
        this.exData = exData;
    }
}
