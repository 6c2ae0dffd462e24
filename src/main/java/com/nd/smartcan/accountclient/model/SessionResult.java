/*
 * Jackson binding for the session response: snake_case JSON keys map onto three fields, and
 * unknown keys are skipped.
 */
package com.nd.smartcan.accountclient.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A login/register session from the account server: its id and the DES key that encrypts the
 * account fields sent in it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SessionResult implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonProperty("session_id")
    private String sessionId;

    @JsonProperty("session_key")
    private String sessionKey;

    /**
     * A primitive, so a response without this key leaves it false.
     */
    @JsonProperty("identify_code_required")
    private boolean identifyCodeRequired;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Returned as received; nothing here decodes or checks it before it is used as a key.
     */
    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public boolean isIdentifyCodeRequired() {
        return identifyCodeRequired;
    }

    public void setIdentifyCodeRequired(boolean identifyCodeRequired) {
        this.identifyCodeRequired = identifyCodeRequired;
    }
}
