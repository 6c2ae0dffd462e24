/*
 * Bean for one subtitle track of a video; VideoResource lists them in its subtitles.
 */
package com.nd.hy.android.platform.course.data.model;

import java.io.Serializable;

/**
 * 字幕：标题、地址、是否默认字幕。
 */
public class SubtitleItem implements Serializable {

    private String title;
    private String url;
    private boolean defaultSubtitle;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * With isDefault and setDefault, the bean property is named "default", not "defaultSubtitle",
     * for any getter- or setter-based mapping.
     */
    public boolean isDefault() {
        return defaultSubtitle;
    }

    public void setDefault(boolean defaultSubtitle) {
        this.defaultSubtitle = defaultSubtitle;
    }
}
