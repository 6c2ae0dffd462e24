package com.nd.hy.android.hermes.assist.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A server answer that wraps one string: the session of an upload (GET /upload/session).
 */
public class WrapStringValueString implements Serializable {

    @JsonProperty("session")
    private String session;

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
