package com.nd.hy.android.reader.core.exception;

/**
 * The reader was built without a host.
 */
public class NullPointerAppDelegateException extends RuntimeException {
}
