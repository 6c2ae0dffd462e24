package com.nd.android.smartcan.network.base;

/** Rewrites a request URL before it is sent (e.g. host to resolved address). */
public interface UrlConverter {
    String convertUrl(String url);
}
