package com.nd.sdp.networkmonitor.bus;

/**
 * Told once when a monitored stream ends, normally or with an error.
 */
public interface StreamCompleteListener {
    void streamComplete(StreamCompleteEvent event);

    void streamError(StreamCompleteEvent event);
}
