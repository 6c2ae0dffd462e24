/*
 * Bean pairing a format type and a quality with the list of URLs for that file, mirroring the type
 * and quality fields of VideoFileItem.
 */
package com.nd.hy.android.platform.course.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * 某一格式、清晰度的视频文件的地址列表（多个服务器）。
 */
public class VideoFileUrl implements Serializable {

    private Integer type;
    private Integer quality;
    /**
     * Several URLs for one file; null until set.
     */
    private List<String> urls;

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

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }
}
