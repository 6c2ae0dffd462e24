package com.up91.android.exercise.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * Server reply that carries one numeric result code (1 = success; note digg answers 3 when cancelled).
 */
public class RequestIntResult implements Serializable {
    @JsonProperty("Result")
    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

}
