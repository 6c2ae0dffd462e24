/*
 * A Jackson-bound notice with read-only getters that ignores unknown fields. Two getters add null
 * handling: the content is rendered from HTML to Spanned, and a missing terminal becomes an empty
 * string.
 */
package com.nd.hy.android.hermes.assist.model;

import android.text.Html;
import android.text.Spanned;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A server notice about a service fault: display type 1 dialog, 2 page top; status 1 shown;
 * terminal lists the terminals it is for; content is HTML.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Notification implements Serializable {
    @JsonProperty("id")
    private long id;
    @JsonProperty("content")
    private String content;
    @JsonProperty("url")
    private String url;
    /**
     * An absent display_type or status is read as 0, which matches none of the documented values.
     */
    @JsonProperty("display_type")
    private int displayType;
    @JsonProperty("status")
    private int status;
    @JsonProperty("terminal")
    private String terminal;
    /**
     * Begin and end times stay raw strings; nothing here parses or compares them.
     */
    @JsonProperty("begin_time")
    private String beginTime;
    @JsonProperty("end_time")
    private String endTime;

    public long getId() { return id; }
    public String getContent() { return content; }
    /**
     * Null content renders as empty text instead of passing null to Html.fromHtml.
     */
    public Spanned getContentSpanned() { return Html.fromHtml(content == null ? "" : content); }
    public String getUrl() { return url; }
    public int getDisplayType() { return displayType; }
    public int getStatus() { return status; }
    /**
     * Gives "" for a missing terminal, so callers can search the text without a null check.
     */
    public String getTerminal() { return terminal == null ? "" : terminal; }
    public String getBeginTime() { return beginTime; }
    public String getEndTime() { return endTime; }
}
