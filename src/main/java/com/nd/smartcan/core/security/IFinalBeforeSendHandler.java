package com.nd.smartcan.core.security;

import com.nd.smartcan.core.restful.ResourceException;

/** The last hook before a request goes out (signing). */
public interface IFinalBeforeSendHandler {
    void handle(IExtendedRequestDelegate delegate) throws ResourceException;
}
