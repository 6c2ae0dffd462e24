/*
 * Root unchecked exception for the logger; subclasses such as PatternException extend it, and each
 * constructor passes its message and cause straight to RuntimeException.
 */
package com.nd.hy.android.logger.core.exceptions;

/**
 * 异常基类
 */
public class LogException extends RuntimeException {

    private static final long serialVersionUID = 8043592235070151008L;

    public LogException() {
        super();
    }

    public LogException(String message, Throwable cause) {
        super(message, cause);
    }

    public LogException(String message) {
        super(message);
    }

    public LogException(Throwable cause) {
        super(cause);
    }
}
