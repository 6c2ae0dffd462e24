/*
 * Adapts callbacks from the Xiaomi MiPush SDK to HyacinthPushBus. Pass-through messages, arrived
 * notifications and clicked notifications are each rebuilt into a Hyacinth message tagged "xiaomi"
 * from the SDK message's content, extras and ID, then sent to the matching bus method. Register
 * results from either onCommandResult or onReceiveRegisterResult become alias callbacks that carry
 * the registration ID, with 0 for success and -1 for failure. Other command results are only
 * logged. When the SDK asks for permissions on API 23+ with a target SDK of 23+, the receiver
 * starts PermissionActivity, which may re-register through XiaoMiPushPlugin.
 */
package com.nd.sdp.push.xiaomi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.nd.sdp.hyacinthpush.core.HyacinthPushBus;
import com.nd.sdp.hyacinthpush.proxy.PushAction4Scheme;
import com.nd.sdp.hyacinthpush.utils.Logger;
import com.nd.sdp.push.extension.HyacinthNotifyMessage;
import com.nd.sdp.push.extension.HyacinthPushMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaoMiPushMessageReceiver extends PushMessageReceiver {
    /**
     * Pass-through messages go to onCustomMessageReceive, which is separate from the notification
     * arrive and click paths below.
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        HyacinthPushMessage hyacinthPushMessage = HyacinthPushMessage.newHyacinthPushMessage()
                .content(message.getContent())
                .extrasMap(message.getExtra())
                .messageId(message.getMessageId())
                .sdkName("xiaomi")
                .build();

        HyacinthPushBus.INSTANCE.onCustomMessageReceive(context, hyacinthPushMessage);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // The "intent_scheme" extra is handed to PushAction4Scheme first. Any Throwable it raises,
        // or a NullPointerException from a null extras map, is only logged, so the click is still
        // reported to the bus below.
        try {
            new PushAction4Scheme().onAction(context, message.getExtra().get("intent_scheme"), null);

        } catch (Throwable e) {
            Logger.e("onNotificationMessageClicked : " + e.getMessage());
        }

        HyacinthPushMessage hyacinthPushMessage = HyacinthPushMessage.newHyacinthPushMessage()
                .content(message.getContent())
                .extrasMap(message.getExtra())
                .messageId(message.getMessageId())
                .sdkName("xiaomi")
                .build();

        HyacinthPushBus.INSTANCE.onNotifyMessageClick(context, hyacinthPushMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // Arrival builds a HyacinthNotifyMessage rather than a HyacinthPushMessage, with the same
        // four fields, and sends it to onNotifyMessageReceive.
        HyacinthNotifyMessage hyacinthNotifyMessage = HyacinthNotifyMessage.newHyacinthPushMessage()
                .content(message.getContent())
                .extrasMap(message.getExtra())
                .messageId(message.getMessageId())
                .sdkName("xiaomi")
                .build();

        HyacinthPushBus.INSTANCE.onNotifyMessageReceive(context,hyacinthNotifyMessage);

    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // A null or short argument list leaves cmdArg1 and cmdArg2 null instead of throwing. A
        // one-element list gives cmdArg1 that element and cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        // For "register" the first argument is passed as the registration ID. Result code 0
        // reports 0 and any other code reports -1, and the ID is null when the list was empty.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                HyacinthPushBus.INSTANCE.onAliasCallback(context, cmdArg1, 1, 0);
            } else {
                HyacinthPushBus.INSTANCE.onAliasCallback(context, cmdArg1, 1, -1);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                Logger.v("onCommandResult COMMAND_SET_ALIAS SUCCESS cmdArg1 = " + cmdArg1 + " , cmdArg2 = " + cmdArg2);
            } else {
                Logger.v("onCommandResult COMMAND_SET_ALIAS Fail");
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                Logger.v("onCommandResult COMMAND_UNSET_ALIAS cmdArg1 = " + cmdArg1 + " , cmdArg2 = " + cmdArg2);
            } else {
                Logger.v("onCommandResult COMMAND_UNSET_ALIAS Fail");
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                Logger.v("onCommandResult COMMAND_SET_ACCOUNT SUCCESS cmdArg1 = " + cmdArg1 + " , cmdArg2 = " + cmdArg2);
            } else {
                Logger.v("onCommandResult COMMAND_SET_ACCOUNT Fail");
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                Logger.v("onCommandResult COMMAND_UNSET_ACCOUNT SUCCESS cmdArg1 = " + cmdArg1 + " , cmdArg2 = " + cmdArg2);
            } else {
                Logger.v("onCommandResult COMMAND_UNSET_ACCOUNT Fail");
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                Logger.v("onCommandResult COMMAND_SUBSCRIBE_TOPIC SUCCESS cmdArg1 = " + cmdArg1 + " , cmdArg2 = " + cmdArg2);
            } else {
                Logger.v("onCommandResult COMMAND_SUBSCRIBE_TOPIC Fail");
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                Logger.v("onCommandResult COMMAND_UNSUBSCRIBE_TOPIC SUCCESS cmdArg1 = " + cmdArg1 + " , cmdArg2 = " + cmdArg2);
            } else {
                Logger.v("onCommandResult COMMAND_UNSUBSCRIBE_TOPIC Fail");
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                Logger.v("onCommandResult COMMAND_SET_ACCEPT_TIME SUCCESS cmdArg1 = " + cmdArg1 + " , cmdArg2 = " + cmdArg2);
            } else {
                Logger.v("onCommandResult COMMAND_SET_ACCEPT_TIME Fail");
            }
        } else {
            // Command names that match no branch end here and only their reason is logged.
            Logger.v("onCommandResult getReason = " + message.getReason());
        }
    }

    /**
     * Applies the same register mapping as onCommandResult, so a register result that arrives
     * through either entry point produces the same alias callback.
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                HyacinthPushBus.INSTANCE.onAliasCallback(context,cmdArg1,1,0);
            } else {
                HyacinthPushBus.INSTANCE.onAliasCallback(context,cmdArg1,1,-1);
            }
        } else {
            Logger.v("onReceiveRegisterResult getReason = " + message.getReason());
        }
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
        // arrayToString puts each permission name into one log line.
        Logger.v("onRequirePermissions is called. need permission" + arrayToString(permissions));

        // request permissions.
        if (Build.VERSION.SDK_INT >= 23 && context.getApplicationInfo().targetSdkVersion >= 23) {
            // request permissions.
            Intent intent = new Intent();
            // The array travels as the "permissions" extra that PermissionActivity reads in
            // onCreate.
            intent.putExtra("permissions", permissions);
            // An explicit component built from this app's package name targets PermissionActivity
            // inside the same app.
            intent.setComponent(new ComponentName(context.getPackageName(), PermissionActivity.class.getCanonicalName()));
            // FLAG_ACTIVITY_NEW_TASK is required because a receiver's Context is not an Activity.
            // EXCLUDE_FROM_RECENTS keeps the transparent screen out of the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        }
    }

    /**
     * Puts a space before each entry and after the last, so {"a","b"} gives " a b " and an empty
     * array gives " ".
     */
    private String arrayToString(String[] strs) {
        String result = " ";
        for (String str : strs) {
            result += str + " ";
        }
        return result;
    }
}
