package com.nd.smartcan.core.security;

/** Returns true to stop requests from being sent. */
public interface SendInterceptor {
    boolean intercept();
}
