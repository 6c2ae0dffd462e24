/*
 * Push callback registered as a service for IIMPushCallback. It forwards each non-empty device
 * token to SdpPushCompatSDK for binding and hands every message to one lazily created
 * DefaultDispatchNotification. Connection status is only logged, and shutdown does nothing.
 */
package com.nd.sdp.android.im.push.callback;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.nd.sdp.android.im.push.SdpPushCompatSDK;
import com.nd.sdp.android.im.push.sdk.callback.IIMPushCallback;
import com.nd.sdp.android.im.push.sdk.callback.IMPushMessage;
import com.nd.sdp.android.serviceloader.annotation.Service;

@Keep
@Service(IIMPushCallback.class)
public class DefaultIMPushCallback implements IIMPushCallback {

    private static final String TAG = "DefaultIMPushCallback`";

    private Context mContext;
    private BaseDispatchNotification notification;

    public DefaultIMPushCallback() {
        // The application context outlives any activity and is shared with the dispatcher.
        // SdpPushCompatSDK.getContext() must be set before construction, or this line throws
        // before the null check.
        mContext = SdpPushCompatSDK.getContext().getApplicationContext();

        if (mContext == null) {
            throw new IllegalArgumentException("app factory context null");
        }
    }

    @Override
    public void onPushDeviceToken(String deviceToken) {
        if (TextUtils.isEmpty(deviceToken)) {
            Log.w(TAG, "onPushDeviceToken return empty token");
            return;
        }

        Log.w(TAG, "onPushDeviceToken token=" + deviceToken);

        // Binding errors are printed and not rethrown out of this callback.
        try {
            SdpPushCompatSDK.bindDeviceToken(deviceToken);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPushMessage(IMPushMessage message) {

        // Built on the first message and reused for all later ones.
        if (notification == null) {
            notification = new DefaultDispatchNotification(mContext);
        }
        notification.dispatch(message);
    }


    @Override
    public void onPushShutdown() {

    }

    @Override
    public void onPushStatus(boolean status) {
        Log.w(TAG, "onPushStatus isConnected=" + status);
    }
}
