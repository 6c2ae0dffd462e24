/*
 * Jackson-bound user info response exposing only the "IsCanModifyPwd" flag.
 */
package com.nd.hy.android.auth.module;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserInfoResult {
    @JsonProperty("IsCanModifyPwd")
    private boolean isCanModifyPwd;

    public boolean isCanModifyPwd() {
        return isCanModifyPwd;
    }
}
