package com.nd.smartcan.content.base.authorize;

import java.util.UUID;

/** Gets a content-service session (from the business server). */
public interface IGetSession {
    UUID getSession();
}
