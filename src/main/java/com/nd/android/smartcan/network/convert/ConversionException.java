package com.nd.android.smartcan.network.convert;

/** A body that could not be converted. */
public class ConversionException extends Exception {
    public ConversionException(String message) {
        super(message);
    }

    public ConversionException(Throwable cause) {
        super(cause);
    }
}
