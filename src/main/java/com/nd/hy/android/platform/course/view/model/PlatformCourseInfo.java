package com.nd.hy.android.platform.course.view.model;

import java.io.Serializable;

/**
 * The platform's view of a course: title, id, cover image and the app's extra data (the app's own
 * course object is kept there under its key).
 */
public class PlatformCourseInfo implements Serializable {

    private String courseId;
    private String title;
    private String imageUrl;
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
