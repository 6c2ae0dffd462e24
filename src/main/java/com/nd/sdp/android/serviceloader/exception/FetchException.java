/*
 * Checked exception that only wraps another throwable as its cause.
 */
package com.nd.sdp.android.serviceloader.exception;

public class FetchException extends Exception {

    public FetchException(Throwable t) {
        super(t);
    }
}
