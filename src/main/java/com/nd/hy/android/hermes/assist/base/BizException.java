package com.nd.hy.android.hermes.assist.base;

import com.nd.hy.android.hermes.frame.exception.HermesException;

/**
 * A business error: the server answered, but with an error code or a body that could not be
 * read. The message is the one shown to the user.
 */
public class BizException extends HermesException {

    public BizException(String message) {
        super(message);
    }
}
