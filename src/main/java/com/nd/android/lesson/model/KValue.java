/*
 * Jackson binds a single "value" key into this object and ignores any other key.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * K value (access key) of a live schedule's recording.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class KValue implements Serializable {
    /**
     * Null when the reply has no value key.
     */
    @JsonProperty("value")
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
