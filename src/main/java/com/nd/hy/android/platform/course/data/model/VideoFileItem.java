/*
 * Bean for one encoded file of a video; VideoResource keeps a list of them.
 */
package com.nd.hy.android.platform.course.data.model;

import java.io.Serializable;

/**
 * 视频文件：格式类型、清晰度和大小。
 */
public class VideoFileItem implements Serializable {

    /**
     * Integer codes that stay null when absent; VideoFileUrl carries the same pair of type and
     * quality fields.
     */
    private Integer type;
    private Integer quality;
    private long fileSize;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getQuality() {
        return quality;
    }

    public void setQuality(Integer quality) {
        this.quality = quality;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
