package com.nd.hy.android.video.exception;

import com.nd.hy.android.error.log.model.ErrorType;

/**
 * The connection to the video URL timed out.
 */
public class ConnectTimeoutException extends ErrorLogException {

    @Override
    protected ErrorType getErrorType() {
        return ErrorType.RESOURCE_CONNECT_TIMEOUT;
    }
}
