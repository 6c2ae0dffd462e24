/*
 * Jackson result that holds only the success flag of a bind call and ignores any other JSON
 * fields.
 */
package com.nd.sdp.android.im.push.dao;

import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@Keep
@JsonIgnoreProperties(ignoreUnknown = true)
public class BindResult {
    @JsonProperty("success")
    public boolean success;
}
