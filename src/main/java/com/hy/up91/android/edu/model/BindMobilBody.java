/*
 * Carries a mobile number and its SMS code, which Jackson writes under the keys "mobile" and
 * "sms_code"; both are set once in the constructor.
 */
package com.hy.up91.android.edu.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Body of POST /thirdaccounts/actions/bind_mobile.
 */
public class BindMobilBody implements Serializable {

    @JsonProperty("mobile")
    private String mobile;

    @JsonProperty("sms_code")
    private String smsCode;

    public BindMobilBody(String mobile, String smsCode) {
        this.mobile = mobile;
        this.smsCode = smsCode;
    }
}
