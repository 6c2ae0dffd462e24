/*
 * Wraps the error message text handed to a download listener's onError callback.
 */
package com.nd.hy.android.download.core;

/**
 * class contains download errors.
 */
public class DownloadError {

    String message;

    public DownloadError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }


}
