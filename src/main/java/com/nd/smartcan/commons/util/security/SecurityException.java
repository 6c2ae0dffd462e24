package com.nd.smartcan.commons.util.security;

/** A failure to encrypt or decrypt. */
public class SecurityException extends Exception {
    public SecurityException(String message) {
        super(message);
    }

    public SecurityException(Throwable cause) {
        super(cause);
    }
}
