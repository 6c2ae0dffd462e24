package com.nd.sdp.hyacinthpush;

import android.content.Context;

import com.nd.sdp.android.serviceloader.AnnotationServiceLoader;
import com.nd.sdp.hyacinthpush.core.BasePushPlugin;
import com.nd.sdp.hyacinthpush.core.HyacinthPushBus;
import com.nd.sdp.hyacinthpush.utils.Logger;
import com.nd.sdp.push.extension.IPushReceiver;

/**
 * Vendor push entry: picks the first registered plugin that the device supports and registers it;
 * its events go to the receivers added here.
 */
public class HyacinthPushSDK {
    private static BasePushPlugin sPlugin;

    public static void addPushReceiver(IPushReceiver receiver) {
        HyacinthPushBus.INSTANCE.addReceiver(receiver);
    }

    public static void start(Context context) {
        if (sPlugin == null) {
            for (BasePushPlugin plugin : AnnotationServiceLoader.load(BasePushPlugin.class)) {
                if (plugin.isSupportPush(context)) {
                    sPlugin = plugin;
                    break;
                }
            }
        }
        if (sPlugin == null) {
            Logger.v("HyacinthPushSDK no push plugin supports this device");
            return;
        }
        Logger.v("HyacinthPushSDK start " + sPlugin.getSdkName());
        sPlugin.registerPush(context);
    }

    public static void stop(Context context) {
        if (sPlugin != null) {
            sPlugin.unregisterPush(context);
        }
    }

    /**
     * The name of the started channel, or "" when none is started.
     */
    public static String getSdkName() {
        return sPlugin == null ? "" : sPlugin.getSdkName();
    }
}
