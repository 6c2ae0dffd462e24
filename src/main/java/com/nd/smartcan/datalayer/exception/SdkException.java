/*
 * Checked exception carrying an int code besides its message and optional cause; the code is fixed
 * at construction and read back through getCode.
 */
package com.nd.smartcan.datalayer.exception;

/** A data layer failure with its code. */
public class SdkException extends Exception {
    private final int code;

    public SdkException(int code, String message) {
        super(message);
        this.code = code;
    }

    public SdkException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
