package com.nd.sdp.android.im.push.sdk.callback;

/**
 * Receiver of the IM push events (token, messages, connection state).
 */
public interface IIMPushCallback {
    void onPushDeviceToken(String deviceToken);

    void onPushMessage(IMPushMessage message);

    void onPushShutdown();

    void onPushStatus(boolean status);
}
