package com.nd.android.smartcan.network.exception;

/** No network to send on. */
public class NetworkException extends Exception {
    public NetworkException(String message) {
        super(message);
    }
}
