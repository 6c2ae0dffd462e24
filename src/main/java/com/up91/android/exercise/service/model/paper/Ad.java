/*
 * Holds one ad read from JSON: a link address and a picture address as strings plus the
 * ThirdWebView boolean, each with a plain getter and setter. It is Serializable, which a
 * PaperStatistics holding a non-null ad needs when written with Java serialization.
 */
package com.up91.android.exercise.service.model.paper;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Ad implements Serializable{
    @JsonProperty("LinkUrl")
    private String linkUrl;
    @JsonProperty("PicUrl")
    private String picUrl;
    @JsonProperty("ThirdWebView")
    private boolean thirdWebView;

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setThirdWebView(boolean thirdWebView) {
        this.thirdWebView = thirdWebView;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public boolean isThirdWebView() {
        return thirdWebView;
    }

}
