/*
 * Bridges the Hyacinth push channel into IMPushSdk by turning selected receiver callbacks into
 * Handler messages with codes 10 to 12, which the shared handler built in IMPushSdk dispatches.
 * Custom messages become IMPushMessage objects, and push state changes carry the status and the
 * error. Alias callbacks carry the alias, but only when they succeed. Notification and tag
 * callbacks are left empty.
 */
package com.nd.sdp.android.im.push.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nd.sdp.android.im.push.sdk.callback.IMPushMessage;
import com.nd.sdp.hyacinthpush.utils.Logger;
import com.nd.sdp.push.extension.HyacinthNotifyMessage;
import com.nd.sdp.push.extension.HyacinthPushMessage;
import com.nd.sdp.push.extension.IPushReceiver;

final class HyacinthPushReceiver implements IPushReceiver {

    /**
     * These codes share one handler with ProxyPushCallback's codes 0 to 3, so they must stay
     * distinct from them.
     */
    protected static final int ON_CUSTOM_MESSAGE_RECEIVE = 10;
    protected static final int ON_PUSH_STATE_CHANGE = 11;
    protected static final int ON_ALIAS_CHANGE = 12;
    protected Handler mHandler;

    public HyacinthPushReceiver(Handler handler) {
        super();
        this.mHandler = handler;
    }

    @Override
    public void onNotifyMessageReceive(Context context, HyacinthNotifyMessage hyacinthNotifyMessage) {

    }

    @Override
    public void onNotifyMessageClick(Context context, HyacinthPushMessage hyacinthPushMessage) {

    }

    @Override
    public void onCustomMessageReceive(Context context, HyacinthPushMessage hyacinthPushMessage) {
        Message msg = Message.obtain();
        msg.what = ON_CUSTOM_MESSAGE_RECEIVE;
        long messageId;
        try {
            // A non-numeric or missing message id falls back to the timestamp: "42" gives 42,
            // while "abc" throws and the timestamp is used.
            messageId = Long.parseLong(hyacinthPushMessage.getMessageId());
        } catch (Throwable tr) {
            messageId = hyacinthPushMessage.getTimestamp();
        }
        // Messages from this channel get an empty app id and message type 0.
        msg.obj = new IMPushMessage("",
                0, hyacinthPushMessage.getSdkName(), hyacinthPushMessage.getContent(),
                messageId, hyacinthPushMessage.getTimestamp(), hyacinthPushMessage.getExtrasMap());
        sendMessage(msg);
    }

    @Override
    public void onPushStateChange(Context context, int status, Throwable throwable) {
        Message msg = Message.obtain();
        msg.what = ON_PUSH_STATE_CHANGE;
        msg.arg1 = status;
        msg.obj = throwable;
        sendMessage(msg);
    }

    @Override
    public void onTagsCallback(Context context, String[] tags, int type, int resultCode) {

    }

    @Override
    public void onAliasCallback(Context context, String alias, int type, int resultCode) {
        // Only a result code of 0 forwards the alias; other codes are dropped.
        if (resultCode == 0) {
            Message msg = Message.obtain();
            msg.what = ON_ALIAS_CHANGE;
            msg.obj = alias;
            sendMessage(msg);
        }
    }

    private void sendMessage(Message msg) {
        // Without a handler, the message is logged as an error and dropped.
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        } else {
            Logger.e("sendMessage : mHandler==null");
        }
    }

}
