/*
 * A BasePushPlugin service that drives the vivo PushClient. registerPush initializes the client
 * and turns push on, and the asynchronous state callback then reports success or failure, and on
 * success the registration ID, to HyacinthPushBus. unregisterPush turns push off and reports a
 * stopped state, while pause and resume do nothing. isSupportPush limits the plugin to API 23+
 * devices on which Utils.isSupport accepts the vivo OS version property.
 */
package com.nd.sdp.push.vivo;

import android.content.Context;
import android.os.Build;

import com.nd.sdp.android.serviceloader.annotation.Service;
import com.nd.sdp.hyacinthpush.core.BasePushPlugin;
import com.nd.sdp.hyacinthpush.core.HyacinthPushBus;
import com.nd.sdp.hyacinthpush.utils.Logger;
import com.nd.sdp.hyacinthpush.utils.Utils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

@Service(BasePushPlugin.class)
public class VivoPushPlugin implements BasePushPlugin {

    /**
     * System property key that isSupportPush hands to Utils.isSupport.
     */
    private static final String KEY_VERSION_VIVO = "ro.vivo.os.version";

    @Override
    public void registerPush(final Context ctx, String... params) {
        Logger.v(getClass().getSimpleName() + " registerPush ");

        // initialize runs before turnOnPush, and both calls use the client obtained from the
        // application context.
        PushClient.getInstance(ctx.getApplicationContext()).initialize();
        PushClient.getInstance(ctx.getApplicationContext()).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                // State 0 is the only success value. Any other value reaches the bus inside a
                // Throwable whose message is that number, so state 101 gives the message "101".
                if (state == 0) {
                    // Notification channels are set up before success is reported.
                    Utils.initChannel(ctx);
                    HyacinthPushBus.INSTANCE.onPushStateChange(ctx, 2, null);

                    // The registration ID is read right after success and reported with the same
                    // arguments as VivoPushMessageReceiver.onReceiveRegId.
                    String regId = PushClient.getInstance(ctx).getRegId();
                    HyacinthPushBus.INSTANCE.onAliasCallback(ctx,regId, 1,0);

                } else {
                    HyacinthPushBus.INSTANCE.onPushStateChange(ctx, 1, new Throwable(String.valueOf(state)));
                }
            }
        });
    }

    @Override
    public void unregisterPush(final Context ctx) {

        Logger.v(getClass().getSimpleName() + " unregisterPush ");

        PushClient.getInstance(ctx.getApplicationContext()).turnOffPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                // Reports state 1 with no error whatever state value the SDK returns.
                HyacinthPushBus.INSTANCE.onPushStateChange(ctx,1,null);
            }
        });
    }

    @Override
    public void pausePush(Context context) {

    }

    @Override
    public void resumePush(Context context) {

    }

    @Override
    public boolean isSupportPush(Context context) {
        // Below API 23 (M) the plugin is unsupported, whatever the device property says.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        if (Utils.isSupport(KEY_VERSION_VIVO)) {
            return true;
        }

        return false;
    }

    @Override
    public String getSdkName() {
        return "vivo";
    }

}
