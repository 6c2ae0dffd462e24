package com.nd.sdp.networkmonitor;

/**
 * Keys of the HTTP monitor. The trace key names the thread a request runs on, so that hooks on
 * the same thread (TLS timing) find the request's record.
 */
public class Constant {
    public static String getTraceID() {
        return String.valueOf(Thread.currentThread().getId());
    }
}
