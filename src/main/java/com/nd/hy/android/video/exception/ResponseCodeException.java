package com.nd.hy.android.video.exception;

import com.nd.hy.android.error.log.model.ErrorType;

/**
 * The video URL answered with an HTTP error code (4xx/5xx).
 */
public class ResponseCodeException extends ErrorLogException {

    @Override
    protected ErrorType getErrorType() {
        return ErrorType.RESOURCE_RESPONSE_CODE_ERROR;
    }
}
