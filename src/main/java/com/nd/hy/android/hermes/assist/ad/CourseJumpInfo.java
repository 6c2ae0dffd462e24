package com.nd.hy.android.hermes.assist.ad;

import java.io.Serializable;

/** The course an ad links to, posted with the bus event "JUMP_COURSE_DETAIL". */
public class CourseJumpInfo implements Serializable {
    private final long courseId;
    private final String title;
    private final String picUrl;

    public CourseJumpInfo(long courseId, String title, String picUrl) {
        this.courseId = courseId;
        this.title = title;
        this.picUrl = picUrl;
    }

    public long getCourseId() { return courseId; }
    public String getTitle() { return title; }
    public String getPicUrl() { return picUrl; }
}
