/*
 * Receives PushSdk events through the IPushSdkCallback stub and reposts them as Handler messages
 * with codes 0 to 3, so IMPushSdk's handler delivers them on its own thread. Device tokens,
 * decoded push messages and connection status travel as the message payload, and shutdown travels
 * as an empty message. Shadow updates are only logged, and upstream results are ignored.
 */
package com.nd.sdp.android.im.push.sdk;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.nd.sdp.adhoc.push.IPushSdkCallback;
import com.nd.sdp.android.im.push.sdk.callback.IMPushMessage;
import com.nd.sdp.hyacinthpush.utils.Logger;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

final class ProxyPushCallback extends IPushSdkCallback.Stub {
    protected static final int ON_PUSH_DEVICE_TOKEN = 0;
    protected static final int ON_PUSH_MESSAGE = 1;
    protected static final int ON_PUSH_STATUS = 2;
    protected static final int ON_PUSH_SHUTDONW = 3;

    protected Handler mHandler;
    private static final String TAG = "IMPushSdk";


    public ProxyPushCallback(Handler handler) {
        super();
        this.mHandler = handler;
    }


    @Override
    public void onPushDeviceToken(String token) throws RemoteException {
        Log.i(TAG, "push token  " + token);
        Message msg = Message.obtain();
        msg.what = ON_PUSH_DEVICE_TOKEN;
        msg.obj = token;
        sendMessage(msg);
    }

    private void sendMessage(Message msg) {
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        } else {
            Logger.e("sendMessage : mHandler==null");
        }
    }


    @Override
    public byte[] onPushMessage(String appId, int messageType, byte[] content, long messageId,
                                long messageTime, byte[] extraData, final String[] ks, final String[] vs) throws RemoteException {
        // Pairs ks[i] with vs[i]; vs must hold at least as many entries as ks, and a later
        // duplicate key overwrites an earlier one.
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < ks.length; i++) {
            map.put(ks[i], vs[i]);
        }
        // Both byte arrays are decoded as UTF-8 text before the message is built, so content and
        // extra data reach listeners as strings.
        Charset charset = Charset.forName("utf-8");
        IMPushMessage msg = new IMPushMessage(appId, messageType, new String(extraData, charset), new String(content,
                charset), messageId, messageTime, map);
        Message imMsg = Message.obtain();
        imMsg.what = ON_PUSH_MESSAGE;
        imMsg.obj = msg;
        sendMessage(imMsg);
        // Returns an empty array to PushSdk for every message.
        return new byte[0];
    }


    @Override
    public void onPushShadowUpdated(String id) throws RemoteException {
        Log.i(TAG, "onPushShadowUpdated " + id);
    }


    @Override
    public void onPushStatus(boolean isConnected) throws RemoteException {
        if (isConnected) {
            Log.i(TAG, "push connected ");

        } else {
            Log.i(TAG, "push disconnected !!! ");
        }
        Message msg = Message.obtain();
        msg.what = ON_PUSH_STATUS;
        // Stored as a boxed Boolean in msg.obj rather than in arg1.
        msg.obj = isConnected;
        sendMessage(msg);
    }


    @Override
    public void onPushShutdown() throws RemoteException {
        Log.i(TAG, "push shutdown");
        // Unlike sendMessage, a missing handler here drops the event without an error log.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(ON_PUSH_SHUTDONW);
        }
    }


    @Override
    public void onPushUpstreamSent(String id, int resultCode) throws RemoteException {
    }
}
