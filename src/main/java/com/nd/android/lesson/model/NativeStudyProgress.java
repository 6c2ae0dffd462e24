/*
 * Local study-progress record kept only as an ActiveAndroid table row: every field is a @Column
 * and none carries a JSON key. It links a resource and a course to the owning uid, holds the
 * StudyProgress value in one column declared with isJsonText = true, and keeps an updateTime that
 * callers supply. resourceId and resId are stored and set independently, and neither is derived
 * from the other.
 */
package com.nd.android.lesson.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

import java.io.Serializable;

public class NativeStudyProgress extends Model implements Serializable {

    @Column
    private long resourceId;

    @Column
    private long courseId;

    @Column
    private long resId;

    @Column(element = StudyProgress.class,isJsonText = true)
    private StudyProgress progress;

    @Column
    private long updateTime;

    @Column
    private long uid;

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }


    public long getResourceId() {
        return resourceId;
    }


    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }


    public long getCourseId() {
        return courseId;
    }


    public void setProgress(StudyProgress progress) {
        this.progress = progress;
    }

    public void setResId(long resId) {
        this.resId = resId;
    }

    public long getResId() {
        return resId;
    }


    public StudyProgress getProgress() {
        return progress;

    }


    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }


    public long getUpdateTime() {
        return updateTime;
    }


    public void setUid(long uid) {
        this.uid = uid;
    }


    public long getUid() {
        return uid;
    }

}
