/*
 * Wraps one string read from the generic JSON key value; only the Java field and accessors call it
 * userIdOfXNCounsel.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ValueOfUserId implements Serializable{
    @JsonProperty("value")
    private String userIdOfXNCounsel;

    public String getUserIdOfXNCounsel() {
        return userIdOfXNCounsel;
    }

    public void setUserIdOfXNCounsel(String userIdOfXNCounsel) {
        this.userIdOfXNCounsel = userIdOfXNCounsel;
    }
}
