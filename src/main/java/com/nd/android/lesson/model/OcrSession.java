/*
 * Jackson binds the session_id key into this object and ignores every other key.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Session id returned for an uploaded answer sheet picture.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OcrSession implements Serializable {
    /**
     * A String, kept as sent. It is null if the reply has no session_id.
     */
    @JsonProperty("session_id")
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
