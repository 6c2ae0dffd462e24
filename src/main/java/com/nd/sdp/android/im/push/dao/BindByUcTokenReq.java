/*
 * Empty request body for the token bind call; unknown JSON properties are ignored.
 */
package com.nd.sdp.android.im.push.dao;

import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@Keep
@JsonIgnoreProperties(ignoreUnknown = true)
public class BindByUcTokenReq {
}
