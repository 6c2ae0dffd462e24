package com.nd.sdp.p6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.nd.adhoc.push.PushSdk;
import com.nd.sdp.android.im.push.sdk.IMPushSdk;
import com.nd.sdp.android.im.push.sdk.callback.IIMPushCallback;
import com.nd.sdp.android.im.push.sdk.callback.IMPushMessage;
import com.nd.sdp.android.im.push.sdk.impl.GetInstanceFromMataData;
import com.nd.sdp.android.im_adapter.notification.NotificationCompat;
import com.nd.sdp.android.im_adapter.service.ForegroundService;
import com.nd.sdp.android.im_adapter.service.ServiceCompat;
import com.nd.sdp.push.xiaomi.XiaoMiPushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Job 3 (IM push): start hands the device token to the callbacks, a Xiaomi pass-through message
 * reaches them as an IMPushMessage, tags go to the push SDK, a notification is posted in the
 * default channel, the meta-data lookup finds the named callback, and a service start on O+ goes
 * through the foreground service.
 */
@RunWith(RobolectricTestRunner.class)
public class ImPushTest {

    @Test
    public void pushStartTokenMessageTagsAndNotification() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> tokens = new ArrayList<>();
        final List<IMPushMessage> messages = new ArrayList<>();
        IMPushSdk.INSTANCE.addIIMPushCallback(new IIMPushCallback() {
            @Override
            public void onPushDeviceToken(String deviceToken) {
                tokens.add(deviceToken);
            }

            @Override
            public void onPushMessage(IMPushMessage message) {
                messages.add(message);
            }

            @Override
            public void onPushShutdown() {
            }

            @Override
            public void onPushStatus(boolean status) {
            }
        });

        IMPushSdk.INSTANCE.start(context, "app", "key", "user", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tokens.size());
        assertEquals(PushSdk.getInstance().getDeviceid(), tokens.get(0));
        assertTrue(IMPushSdk.INSTANCE.isConnected());

        IMPushSdk.INSTANCE.addTags(Collections.singletonMap("course", "42"));
        assertEquals("42", PushSdk.getInstance().getTags().get("course"));

        MiPushMessage mi = new MiPushMessage();
        mi.setContent("hello");
        mi.setMessageId("77");
        new XiaoMiPushMessageReceiver().onReceivePassThroughMessage(context, mi);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, messages.size());
        assertEquals("hello", messages.get(0).content);
        assertEquals(77L, messages.get(0).messageId);
        assertEquals("xiaomi", messages.get(0).contentType);

        Notification notification = new Notification.Builder(context, "x")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle("t").build();
        NotificationCompat.notifyDefault(context, 5, notification);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(5));
        assertNotNull(nm.getNotificationChannel(context.getPackageName()));

        android.content.pm.ApplicationInfo appInfo = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        if (appInfo.metaData == null) appInfo.metaData = new android.os.Bundle();
        appInfo.metaData.putString(MetaCallback.class.getName(), "im-push-callback");
        assertTrue(new GetInstanceFromMataData().get(context) instanceof MetaCallback);

        ServiceCompat.startService(context, new Intent(context, ForegroundService.class));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());
    }

    /** A callback named in the manifest meta-data. */
    public static class MetaCallback implements IIMPushCallback {
        @Override
        public void onPushDeviceToken(String deviceToken) {
        }

        @Override
        public void onPushMessage(IMPushMessage message) {
        }

        @Override
        public void onPushShutdown() {
        }

        @Override
        public void onPushStatus(boolean status) {
        }
    }
}
