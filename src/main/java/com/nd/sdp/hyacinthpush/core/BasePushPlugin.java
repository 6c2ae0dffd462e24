package com.nd.sdp.hyacinthpush.core;

import android.content.Context;

/**
 * A vendor push channel (Xiaomi, vivo ...); HyacinthPushSDK starts the first one the device
 * supports.
 */
public interface BasePushPlugin {
    void registerPush(Context context, String... params);

    void unregisterPush(Context context);

    void pausePush(Context context);

    void resumePush(Context context);

    boolean isSupportPush(Context context);

    String getSdkName();
}
