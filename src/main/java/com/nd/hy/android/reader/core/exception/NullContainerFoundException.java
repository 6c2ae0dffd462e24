package com.nd.hy.android.reader.core.exception;

/**
 * The reader was built without a container view id.
 */
public class NullContainerFoundException extends RuntimeException {
}
