package cn.xiaoneng.xpush.pushxiaoneng;

import android.content.Context;

import cn.xiaoneng.util.Logger2;
import cn.xiaoneng.xpush.XPushConfig;

/**
 * Registers the device with the offline push service. The push channel itself is a device service
 * that can't run here: registering only records that the device is registered.
 */
public final class PushHelper {

    private static boolean registered = false;

    private PushHelper() {
    }

    public static void register(Context context) {
        if (!XPushConfig.enabled) {
            return;
        }
        registered = true;
        Logger2.debug("xpush register userid=" + XPushConfig.userId);
    }

    public static void unregister() {
        registered = false;
    }

    public static boolean isRegistered() {
        return registered;
    }
}
