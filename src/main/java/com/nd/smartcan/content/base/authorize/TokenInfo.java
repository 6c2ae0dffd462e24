package com.nd.smartcan.content.base.authorize;

/** A content-service access token with its policy and expiry, as the business server issues it. */
public class TokenInfo {
    public String token;
    public String policy;
    public String expireAt;
    public String dateTime;

    public TokenInfo() {
    }

    public TokenInfo(String token, String policy, String expireAt) {
        this.token = token;
        this.policy = policy;
        this.expireAt = expireAt;
    }
}
