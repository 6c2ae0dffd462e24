/*
 * Jackson-bound holder whose token field is read from the capitalised "Token" JSON key.
 */
package com.nd.hy.android.auth.module;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MobileToken {
    @JsonProperty("Token")
    private String token;

    public String getToken() {
        return token;
    }
}
