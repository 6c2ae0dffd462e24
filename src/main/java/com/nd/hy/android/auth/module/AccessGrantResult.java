/*
 * Jackson-bound token grant response. The annotated private fields take the JSON keys shown, and
 * because the class extends PicVerifyCodeResult, the SessionId and Image fields are bound too.
 */
package com.nd.hy.android.auth.module;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AccessGrantResult extends PicVerifyCodeResult {
    @JsonProperty("access_token")
    private String accessToken;

    @JsonProperty("refresh_token")
    private String refreshToken;

    @JsonProperty("expire_in")
    private long expireIn;

    @JsonProperty("client_id")
    private long clientId;

    public long getClientId() {
        return clientId;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    /**
     * Only client_id and access_token have setters, so the other fields are filled only through
     * their JSON annotations.
     */
    @JsonProperty("user_id")
    private long uid;

    @JsonProperty("scope")
    private String scope;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpireIn() {
        return expireIn;
    }

    public String getScope() {
        return scope;
    }

    public long getUid() {
        return uid;
    }

}
