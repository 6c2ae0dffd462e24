/*
 * Checked exception for SDK failures that can also carry an error code; only the three-argument
 * constructor sets it, so getErrorCode returns null otherwise.
 */
package com.nd.uc.account;

/**
 * SDK 异常
 */
public class NdUcSdkException extends Exception {

    private String mCode;

    public NdUcSdkException(String detailMessage) {
        super(detailMessage);
    }

    public NdUcSdkException(Throwable throwable) {
        super(throwable);
    }

    public NdUcSdkException(String code, String message, Throwable cause) {
        super(message, cause);
        mCode = code;
    }

    public String getErrorCode() {
        return mCode;
    }
}
