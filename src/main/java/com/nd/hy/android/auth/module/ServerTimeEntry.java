/*
 * Holds the raw "Now" string, which EncryptUtil trims to the text inside its parentheses.
 */
package com.nd.hy.android.auth.module;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ServerTimeEntry {
    @JsonProperty("Now")
    private String time;

    public String getTime() {
        return time;
    }
}
