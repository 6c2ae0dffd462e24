package com.nd.hy.android.video.exception;

import com.nd.hy.android.error.log.model.ErrorType;

/**
 * The video URL answered with a content type that is not video, audio or octet-stream.
 */
public class ContentTypeException extends ErrorLogException {

    @Override
    protected ErrorType getErrorType() {
        return ErrorType.RESOURCE_CONTENT_TYPE_CHECK_FAIL;
    }
}
