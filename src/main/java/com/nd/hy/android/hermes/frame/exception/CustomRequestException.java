/*
 * Marks a handler failure meant for the listener: RequestManager passes it to onRequestFailed with
 * its message under "message" and its class under "exception".
 */
package com.nd.hy.android.hermes.frame.exception;

/**
 * 自定义请求错误：由请求管理器以 onRequestFailed 交给监听者（"message" 与 "exception" 类）
 */
public class CustomRequestException extends HermesException {

    public CustomRequestException() {
    }

    public CustomRequestException(String detailMessage) {
        super(detailMessage);
    }

    public CustomRequestException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CustomRequestException(Throwable throwable) {
        super(throwable);
    }
}
