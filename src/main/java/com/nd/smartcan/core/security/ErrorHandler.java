package com.nd.smartcan.core.security;

import com.nd.smartcan.core.restful.ResourceException;

/** Looks at a failed request; returns 1 to have it sent again, 0 otherwise. */
public interface ErrorHandler {
    int handle(IRequestDelegate delegate, ResourceException e);
}
