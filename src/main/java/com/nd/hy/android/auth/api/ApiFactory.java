package com.nd.hy.android.auth.api;

/**
 * Builds the auth API for one environment (HyAuthClient.RELEASE / TEST).
 */
public interface ApiFactory {
    HyAuthApi generateApi();
}
