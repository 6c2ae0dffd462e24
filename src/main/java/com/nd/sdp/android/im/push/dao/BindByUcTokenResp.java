/*
 * Response of the token bind call, read by Jackson; only the success flag is mapped, and any other
 * JSON fields are ignored.
 */
package com.nd.sdp.android.im.push.dao;

import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torsavio.smartbaseutils.net.bean.MarsNetEntity;

@Keep
@JsonIgnoreProperties(ignoreUnknown = true)
public class BindByUcTokenResp extends MarsNetEntity {

    @JsonProperty("success")
    public boolean success;

    public boolean isSuccess() {
        return success;
    }
}
