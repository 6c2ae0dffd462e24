package com.nd.hy.android.auth.utils;

/**
 * State of the stored client token: lapsed, in its last quarter (refresh it), or fresh.
 */
public enum AccessTokenStatusEnum {
    INVALID_TOKEN, NEED_REFRESH_TOKEN, NO_NEED_REFRESH_TOKEN
}
