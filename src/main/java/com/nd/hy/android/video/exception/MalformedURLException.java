/*
 * Error-log exception whose getErrorType reports RESOURCE_MALFORMED_URL to the ErrorLogException
 * base.
 */
package com.nd.hy.android.video.exception;

import com.nd.hy.android.error.log.model.ErrorType;

/**
 * The video URL is malformed.
 */
public class MalformedURLException extends ErrorLogException {

    @Override
    protected ErrorType getErrorType() {
        return ErrorType.RESOURCE_MALFORMED_URL;
    }
}
