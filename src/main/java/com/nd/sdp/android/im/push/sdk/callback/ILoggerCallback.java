package com.nd.sdp.android.im.push.sdk.callback;

/**
 * Takes the push SDK's diagnostic lines.
 */
public interface ILoggerCallback {
    void print(String log);
}
