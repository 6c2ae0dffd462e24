/*
 * Jackson binds a course cover object with id, url and type. Unknown keys are ignored, so extra
 * server fields do not break the read, and missing ints stay 0.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Cover image of a course.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Cover implements Serializable {
    @JsonProperty("id")
    private int id;
    /**
     * Kept exactly as sent, and null when the reply has none.
     */
    @JsonProperty("url")
    private String url;
    /**
     * A numeric code whose meaning is not set here; 0 when absent.
     */
    @JsonProperty("type")
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
