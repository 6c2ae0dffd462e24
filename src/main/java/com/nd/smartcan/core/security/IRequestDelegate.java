package com.nd.smartcan.core.security;

/** What the before-send and error hooks may see and change of a request. */
public interface IRequestDelegate {
    int getMethod();

    String getHost();

    String getURI();

    void setRequestHead(String key, String value);
}
