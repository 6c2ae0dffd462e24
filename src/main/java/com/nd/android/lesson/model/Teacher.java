/*
 * Jackson binds a teacher object with id, name, logo and introduction. Lists of Teacher are also
 * stored as JSON text in the teachers column of LiveCourseSchedules, so these objects are read
 * back from that text as well.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Teacher shown on a course or live schedule.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Teacher implements Serializable {
    /**
     * 0 when the key is absent.
     */
    @JsonProperty("id")
    private int id;
    @JsonProperty("name")
    private String name;
    /**
     * Kept as sent. It is null when the reply has no logo.
     */
    @JsonProperty("logo")
    private String logo;
    /**
     * Free text as sent. It is null when absent.
     */
    @JsonProperty("introduce")
    private String introduce;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }
}
