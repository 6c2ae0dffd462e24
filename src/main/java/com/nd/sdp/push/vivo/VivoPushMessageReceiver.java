/*
 * Bridges vivo push SDK callbacks into HyacinthPushBus. A new registration ID goes to the bus as
 * an alias callback, and a tapped notification is rebuilt as a HyacinthPushMessage tagged "vivo"
 * before being handed to the bus.
 */
package com.nd.sdp.push.vivo;

import android.content.Context;

import com.nd.sdp.hyacinthpush.core.HyacinthPushBus;
import com.nd.sdp.push.extension.HyacinthPushMessage;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushMessageReceiver extends OpenClientPushMessageReceiver {

    @Override
    public void onReceiveRegId(Context context, String regId) {
        // Uses the same arguments as the success path of VivoPushPlugin.turnOnPush, so the bus
        // gets the ID the same way whichever path delivers it.
        HyacinthPushBus.INSTANCE.onAliasCallback(context,regId,1,0);
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        // The SDK message ID is turned into a string with String.valueOf before it goes to the
        // builder; content and params become the message body and extras.
        HyacinthPushMessage hyacinthPushMessage = HyacinthPushMessage.newHyacinthPushMessage()
                .content(msg.getContent())
                .extrasMap(msg.getParams())
                .sdkName("vivo")
                .messageId(String.valueOf(msg.getMsgId()))
                .build();

        HyacinthPushBus.INSTANCE.onNotifyMessageClick(context,hyacinthPushMessage);
    }

}
