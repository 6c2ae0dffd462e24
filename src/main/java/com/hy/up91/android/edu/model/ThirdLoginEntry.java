package com.hy.up91.android.edu.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The account a third-party (QQ / Weibo) sign-in belongs to, and whether it is bound to a mobile
 * or an email (GET /user/thirdlogin).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ThirdLoginEntry implements Serializable {

    @JsonProperty("Mobile")
    private String mobile;

    @JsonProperty("Email")
    private String email;

    @JsonProperty("IsBind")
    private boolean bind;

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public boolean isBind() {
        return bind;
    }
}
