package com.nd.hy.android.hermes.assist.service;

/** The text shown to the user for a failed request. */
public final class ErrorMessageUtils {

    private ErrorMessageUtils() {
    }

    /** The throwable's own message, or its class name when it has none. */
    public static String getErrorMessage(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        String message = throwable.getMessage();
        return message != null ? message : throwable.getClass().getSimpleName();
    }
}
