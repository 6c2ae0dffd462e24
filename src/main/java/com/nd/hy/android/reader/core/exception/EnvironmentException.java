package com.nd.hy.android.reader.core.exception;

/**
 * The reader host has no fragment manager.
 */
public class EnvironmentException extends RuntimeException {
}
