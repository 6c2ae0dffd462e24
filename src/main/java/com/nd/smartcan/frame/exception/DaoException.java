/*
 * Wraps a failed DAO call in one exception type with a Status. The Status comes from a given code
 * and message, the Status of a ResourceException, the code of an SdkException, or an unknown-error
 * status. The server's extra error info, when it holds a non-empty message, takes over getMessage.
 */
package com.nd.smartcan.frame.exception;

import com.nd.smartcan.core.restful.ExtraErrorInfo;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.restful.Status;
import com.nd.smartcan.datalayer.exception.SdkException;

/** A DAO call that failed: the HTTP status (or a code of its own) and the server's error details. */
public class DaoException extends Exception {
    private final Status mStatus;
    private ExtraErrorInfo mExtraErrorInfo;

    public DaoException(int code, String message) {
        super(message);
        mStatus = new Status(code, message);
    }

    public DaoException(ResourceException e) {
        super(e == null ? null : e.getMessage(), e);
        // A null ResourceException yields an unknown-error Status and no extra info.
        mStatus = e == null ? new Status(Status.STATUS_UNKNOWN_ERROR) : e.getStatus();
        mExtraErrorInfo = e == null ? null : e.getExtraErrorInfo();
    }

    public DaoException(SdkException e) {
        super(e == null ? null : e.getMessage(), e);
        // Only this constructor copies the SdkException's own code into the status; the generic
        // Exception form below always uses the unknown-error code.
        mStatus = new Status(e == null ? Status.STATUS_UNKNOWN_ERROR : e.getCode(), e == null ? null : e.getMessage());
    }

    public DaoException(Exception e) {
        super(e == null ? null : e.getMessage(), e);
        mStatus = new Status(Status.STATUS_UNKNOWN_ERROR, e == null ? null : e.getMessage());
    }

    public Status getStatus() {
        return mStatus;
    }

    public ExtraErrorInfo getExtraErrorInfo() {
        return mExtraErrorInfo;
    }

    public void setExtraErrorInfo(ExtraErrorInfo extraErrorInfo) {
        mExtraErrorInfo = extraErrorInfo;
    }

    @Override
    public String getMessage() {
        // The server's message wins only when it is non-empty; for example, extra info with
        // message "" falls back to the exception's own message.
        if (mExtraErrorInfo != null && mExtraErrorInfo.getMessage() != null && mExtraErrorInfo.getMessage().length() > 0) {
            return mExtraErrorInfo.getMessage();
        }
        return super.getMessage();
    }
}
