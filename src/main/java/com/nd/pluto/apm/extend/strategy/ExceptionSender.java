/*
 * Four report entry points for one exception: the overloads differ in whether the error code is an
 * int or a String and whether an extra map is passed, while the immediate variant takes a Context
 * and a ready stack string.
 */
package com.nd.pluto.apm.extend.strategy;

import android.content.Context;

import java.util.Map;

/**
 * Receiver of the exceptions that ExceptionReporter dispatches.
 */
public interface ExceptionSender {
    void reportException(String logger, int errorCode, String message, Throwable throwable, int level, String traceId);

    void reportException(String logger, String errorCode, String message, Throwable throwable, int level, String traceId);

    void reportException(String logger, String errorCode, String message, Throwable throwable, int level, String traceId, Map<String, Object> map);

    /**
     * Unlike the other three, this receives the stack as text instead of a Throwable and takes the
     * logger name after the level.
     */
    void reportExceptionImmediate(Context context, int level, String errorLogger, String errorCode, String errorTitle, String traceId, String errorStack, Map<String, Object> map);
}
