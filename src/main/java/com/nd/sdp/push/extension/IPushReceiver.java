package com.nd.sdp.push.extension;

import android.content.Context;

/**
 * Receiver of the events that the vendor push plugins report through HyacinthPushBus.
 */
public interface IPushReceiver {
    void onNotifyMessageReceive(Context context, HyacinthNotifyMessage message);

    void onNotifyMessageClick(Context context, HyacinthPushMessage message);

    void onCustomMessageReceive(Context context, HyacinthPushMessage message);

    /**
     * @param status 1 stopped or failed, 2 started
     */
    void onPushStateChange(Context context, int status, Throwable throwable);

    void onTagsCallback(Context context, String[] tags, int type, int resultCode);

    /**
     * @param resultCode 0 success
     */
    void onAliasCallback(Context context, String alias, int type, int resultCode);
}
