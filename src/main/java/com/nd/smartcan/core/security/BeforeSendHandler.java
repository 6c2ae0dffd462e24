package com.nd.smartcan.core.security;

import com.nd.smartcan.core.restful.ResourceException;

/** A hook run before each request. */
public interface BeforeSendHandler {
    void handle(IRequestDelegate delegate) throws ResourceException;
}
