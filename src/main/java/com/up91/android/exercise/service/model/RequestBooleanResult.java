/*
 * Wraps the single boolean Result of a server reply; if the key is missing, Jackson leaves it
 * false.
 */
package com.up91.android.exercise.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * Server reply that carries one yes/no result.
 */
public class RequestBooleanResult implements Serializable {
    @JsonProperty("Result")
    private boolean result;

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

}
