/*
 * One page-to-time link between a document and a video; VideoDocRelation holds a list of them.
 */
package com.nd.hy.android.platform.course.data.model;

import java.io.Serializable;

/**
 * 文档页与视频的关联：该页在视频中出现的时间点（秒）。
 */
public class DocRelation implements Serializable {

    /**
     * Primitive int, so an unset page reads as 0.
     */
    private int pageIndex;
    private int duration;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
