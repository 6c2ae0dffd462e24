/*
 * Jackson-bound response giving the "code" value, plus the inherited SessionId and Image fields.
 */
package com.nd.hy.android.auth.module;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AuthorizationCodeResult extends PicVerifyCodeResult {
    @JsonProperty("code")
    private String code;

    public String getCode() {
        return code;
    }
}
