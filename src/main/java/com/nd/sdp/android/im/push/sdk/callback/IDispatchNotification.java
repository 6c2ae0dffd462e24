package com.nd.sdp.android.im.push.sdk.callback;

/**
 * Turns a push message into a notification or an in-app event.
 */
public interface IDispatchNotification {
    void dispatch(IMPushMessage push);
}
