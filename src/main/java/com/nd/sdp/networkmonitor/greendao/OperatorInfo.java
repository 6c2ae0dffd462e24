package com.nd.sdp.networkmonitor.greendao;

import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The mobile operator the device was on when a request was recorded (stored as JSON in the
 * NETWORK_INFO column and sent with the upload).
 */
@Keep
public class OperatorInfo {

    @JsonProperty("operator_name")
    private String operator_name;

    @JsonProperty("operator_code")
    private String operator_code;

    public OperatorInfo() {
    }

    public OperatorInfo(String operator_name, String operator_code) {
        this.operator_name = operator_name;
        this.operator_code = operator_code;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public String getOperator_code() {
        return operator_code;
    }
}
