package com.nd.android.smartcan.network.exception;

import org.apache.http.HttpResponse;

/** A request that failed: no answer (with the cause) or an answer that is not 2xx (with the response). */
public class PerformException extends Exception {
    private final HttpResponse response;

    public PerformException(String message) {
        super(message);
        this.response = null;
    }

    public PerformException(Throwable cause) {
        super(cause);
        this.response = null;
    }

    public PerformException(HttpResponse response) {
        super(response == null || response.getStatusLine() == null ? "bad response"
                : "HTTP " + response.getStatusLine().getStatusCode());
        this.response = response;
    }

    public HttpResponse getResponse() {
        return response;
    }
}
