package com.nd.sdp.networkmonitor;

/**
 * A wrapper around one monitored request (response body, entity, connection) that saves the
 * request's record once the exchange has ended.
 */
public interface ISessionWorker {
    void onSessionComplete();
}
