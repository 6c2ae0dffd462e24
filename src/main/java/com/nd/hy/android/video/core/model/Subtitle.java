package com.nd.hy.android.video.core.model;

import java.io.Serializable;

/**
 * A subtitle track of a video: its title (language) and the URL of its SRT file.
 */
public class Subtitle implements Serializable {

    private String title;
    private String url;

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
}
