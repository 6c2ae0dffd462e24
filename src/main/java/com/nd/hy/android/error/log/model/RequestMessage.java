package com.nd.hy.android.error.log.model;

import java.io.Serializable;

/**
 * The request that failed: URL, server IP, response headers and body.
 */
public class RequestMessage implements Serializable {
    public String request;
    public String ip;
    public String responseHeader;
    public String responseBody;
}
