/*
 * Holds one ad as Jackson reads it from JSON: each annotated field is filled from the capitalized
 * key named in its JsonProperty, through this plain bean of getters and setters. An ad carries
 * either an image address or HTML content, plus the link to open and the lists of addresses to
 * report a display or a click to.
 */
package com.up91.android.exercise.service.model.ad;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;

/**
 * One ad to show: image or html content, link, and the report URLs for display and click.
 */
public class AdDisplayData implements Serializable {
    @JsonProperty("AdUrl")
    private String adUrl;
    @JsonProperty("AdLink")
    private String adLink;
    @JsonProperty("HtmlContent")
    private String htmlContent;
    /**
     * Both report fields are lists, so one display or one click can go to several addresses; each
     * stays null when its key is absent from the JSON.
     */
    @JsonProperty("DisplayUrlList")
    private List<String> displayUrlList;
    @JsonProperty("ClickUrlList")
    private List<String> clickUrlList;
    /**
     * The only field without a JsonProperty name, so no capitalized server key fills it; it is set
     * through its setter and starts false.
     */
    private boolean hasReportDisplay;

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getAdLink() {
        return adLink;
    }

    public void setAdLink(String adLink) {
        this.adLink = adLink;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public List<String> getDisplayUrlList() {
        return displayUrlList;
    }

    public void setDisplayUrlList(List<String> displayUrlList) {
        this.displayUrlList = displayUrlList;
    }

    public List<String> getClickUrlList() {
        return clickUrlList;
    }

    public void setClickUrlList(List<String> clickUrlList) {
        this.clickUrlList = clickUrlList;
    }

    public boolean isHasReportDisplay() {
        return hasReportDisplay;
    }

    public void setHasReportDisplay(boolean hasReportDisplay) {
        this.hasReportDisplay = hasReportDisplay;
    }

}
