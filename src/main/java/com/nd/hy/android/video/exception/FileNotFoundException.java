package com.nd.hy.android.video.exception;

import com.nd.hy.android.error.log.model.ErrorType;

/**
 * The video URL could not be read (I/O error).
 */
public class FileNotFoundException extends ErrorLogException {

    @Override
    protected ErrorType getErrorType() {
        return ErrorType.RESOURCE_NOT_FOUND;
    }
}
