/*
 * Carries a simulated exam id and a mobile number, which Jackson binds to the JSON keys
 * simulate_id and mobile. Nothing here checks the number's format.
 */
package com.nd.hy.android.hermes.assist.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class UserSimulateCreateVO implements Serializable {

    @JsonProperty("simulate_id")
    private int simulateId;

    @JsonProperty("mobile")
    private String mobile;

    public int getSimulateId() {
        return simulateId;
    }

    public void setSimulateId(int simulateId) {
        this.simulateId = simulateId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }


}
