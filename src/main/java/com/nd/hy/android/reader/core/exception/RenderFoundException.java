package com.nd.hy.android.reader.core.exception;

/**
 * A render plugin can't render the given document.
 */
public class RenderFoundException extends Exception {
}
