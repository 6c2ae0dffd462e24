/*
 * Jackson-bound base for responses, holding the SessionId and Image JSON values that
 * AccessGrantResult and AuthorizationCodeResult inherit.
 */
package com.nd.hy.android.auth.module;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PicVerifyCodeResult {
    @JsonProperty("SessionId")
    private String sessionId;

    @JsonProperty("Image")
    private String image;

    public String getSessionId() {
        return sessionId;
    }

    public String getImage() {
        return image;
    }
}
