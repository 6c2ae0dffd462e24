/*
 * Parsing error type; because it is a LogException, a handler written for that base type also
 * catches it, and each constructor forwards message and cause unchanged.
 */
package com.nd.hy.android.logger.core.exceptions;

/**
 * 解析异常
 *
 */
public class PatternException extends LogException {

    private static final long serialVersionUID = 3212318854403981539L;

    public PatternException() {
        super();
    }

    public PatternException(String message, Throwable cause) {
        super(message, cause);
    }

    public PatternException(String message) {
        super(message);
    }

    public PatternException(Throwable cause) {
        super(cause);
    }

}
