/*
 * Carries a failed account call as a checked exception holding the status, the server's error info
 * and a code derived from that info, all fixed at construction.
 */
package com.nd.smartcan.accountclient.core;

import com.nd.smartcan.core.restful.ExtraErrorInfo;
import com.nd.smartcan.core.restful.Status;

/**
 * An account request that failed: the HTTP status and the server's error info.
 */
public final class AccountException extends Exception {

    private final Status mStatus;
    private final ExtraErrorInfo mErrorInfo;
    private final Code mCode;

    public AccountException(Status status, ExtraErrorInfo errorInfo) {
        // With no error info the exception message is null, and getErrorMessage returns its fixed
        // fallback text instead.
        super(errorInfo == null ? null : errorInfo.getMessage());
        mStatus = status;
        mErrorInfo = errorInfo;
        mCode = Code.valueOf(errorInfo);
    }

    public Status getStatus() {
        return mStatus;
    }

    public ExtraErrorInfo getErrorInfo() {
        return mErrorInfo;
    }

    public Code getCode() {
        return mCode;
    }

    public String getErrorMessage() {
        return mErrorInfo == null ? "网络不可用" : mErrorInfo.getMessage();
    }
}
