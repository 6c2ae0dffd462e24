/*
 * Holds the server time exactly as the string read from the JSON "Now" field.
 */
package com.up91.android.exercise.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ServerTime implements Serializable{
    
    @JsonProperty("Now")
    private String time;

    public String getTime() {
        return time;
    }

}
