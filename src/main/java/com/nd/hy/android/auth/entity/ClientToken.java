/*
 * Holds an access token and its refresh token as a plain mutable pair; both stay null until their
 * setters are called.
 */
package com.nd.hy.android.auth.entity;

public class ClientToken {
    private String accessToken;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
