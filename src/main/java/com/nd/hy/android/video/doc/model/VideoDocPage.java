/*
 * Serializable document page that adds a nullable Integer duration to the reader's Page; the
 * duration stays null until it is set.
 */
package com.nd.hy.android.video.doc.model;

import com.nd.hy.android.reader.core.model.Page;

import java.io.Serializable;

/**
 * 教育视频文档页实体类
 * </p>
 */
public class VideoDocPage extends Page implements Serializable{

    private Integer mDuration;

    public void setDuration(Integer duration){
        this.mDuration = duration;
    }

    public Integer getDuration(){
        return mDuration;
    }
}
