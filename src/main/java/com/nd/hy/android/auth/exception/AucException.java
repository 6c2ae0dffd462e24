/*
 * Checked base exception for this auth library; each constructor forwards its message and cause to
 * Exception unchanged.
 */
package com.nd.hy.android.auth.exception;

public class AucException extends Exception {

    public AucException() {
        super();
    }

    public AucException(String message) {
        super(message);
    }

    public AucException(String message, Throwable cause) {
        super(message, cause);
    }

    public AucException(Throwable cause) {
        super(cause);
    }
}
