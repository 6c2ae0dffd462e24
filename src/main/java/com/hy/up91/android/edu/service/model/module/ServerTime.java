/*
 * Holds the server's current time as the raw string read from the JSON key "Now", with no parsing.
 */
package com.hy.up91.android.edu.service.model.module;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ServerTime implements Serializable {
    @JsonProperty("Now")
    private String serverTime;

    public String getServerTime() {
        return serverTime;
    }
}
