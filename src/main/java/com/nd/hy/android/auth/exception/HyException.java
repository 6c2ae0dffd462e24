/*
 * Checked exception marked @Deprecated whose constructors only pass message and cause to
 * Exception; it sits outside the AucException hierarchy.
 */
package com.nd.hy.android.auth.exception;

@Deprecated
public class HyException extends Exception {

    public HyException() {
        super();
    }

    public HyException(String message) {
        super(message);
    }

    public HyException(String message, Throwable cause) {
        super(message, cause);
    }

    public HyException(Throwable cause) {
        super(cause);
    }

}
