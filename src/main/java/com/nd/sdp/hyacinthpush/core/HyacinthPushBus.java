/*
 * Fans each push event out to every registered receiver through one enum instance shared by all
 * callers. Receivers sit in a copy-on-write list, so adding or removing one during a delivery does
 * not disturb that loop, which walks the list as it stood when the loop began. Each on* method
 * passes its arguments unchanged to the receiver method of the same name, in registration order.
 * An exception thrown by one receiver stops delivery to the receivers after it.
 */
package com.nd.sdp.hyacinthpush.core;

import android.content.Context;

import com.nd.sdp.push.extension.HyacinthNotifyMessage;
import com.nd.sdp.push.extension.HyacinthPushMessage;
import com.nd.sdp.push.extension.IPushReceiver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the events of the vendor push plugins to every registered IPushReceiver.
 */
public enum HyacinthPushBus {
    INSTANCE;

    private final List<IPushReceiver> receivers = new CopyOnWriteArrayList<>();

    public void addReceiver(IPushReceiver receiver) {
        // Null and already-present receivers (by equals) are skipped, so a receiver gets each
        // event only once.
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void removeReceiver(IPushReceiver receiver) {
        // Removing a receiver that was never added changes nothing.
        receivers.remove(receiver);
    }

    public void onPushStateChange(Context context, int status, Throwable throwable) {
        for (IPushReceiver receiver : receivers) {
            receiver.onPushStateChange(context, status, throwable);
        }
    }

    public void onAliasCallback(Context context, String alias, int type, int resultCode) {
        for (IPushReceiver receiver : receivers) {
            receiver.onAliasCallback(context, alias, type, resultCode);
        }
    }

    public void onTagsCallback(Context context, String[] tags, int type, int resultCode) {
        for (IPushReceiver receiver : receivers) {
            receiver.onTagsCallback(context, tags, type, resultCode);
        }
    }

    public void onNotifyMessageReceive(Context context, HyacinthNotifyMessage message) {
        for (IPushReceiver receiver : receivers) {
            receiver.onNotifyMessageReceive(context, message);
        }
    }

    public void onNotifyMessageClick(Context context, HyacinthPushMessage message) {
        for (IPushReceiver receiver : receivers) {
            receiver.onNotifyMessageClick(context, message);
        }
    }

    public void onCustomMessageReceive(Context context, HyacinthPushMessage message) {
        for (IPushReceiver receiver : receivers) {
            receiver.onCustomMessageReceive(context, message);
        }
    }
}
