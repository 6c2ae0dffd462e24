/*
 * Checked exception thrown by handlers; RequestManager reports a plain instance wrapping an
 * IOException as a connection error and reports other instances as failures.
 */
package com.nd.hy.android.hermes.frame.exception;

/**
 * Hermes 请求处理异常
 */
public class HermesException extends Exception {

    public HermesException() {
    }

    public HermesException(String detailMessage) {
        super(detailMessage);
    }

    public HermesException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public HermesException(Throwable throwable) {
        super(throwable);
    }
}
