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
import com.nd.android.smartcan.network.NetworkClientOkImpl;
import com.nd.android.smartcan.networkimp.NetworkClientOkImpFactory;
import com.nd.sdp.android.im.push.PushConfig;
import com.nd.sdp.android.im.push.SdpPushCompatSDK;
import com.nd.sdp.android.im.push.sdk.IMPushSdk;
import com.nd.sdp.android.im.push.sdk.callback.IIMPushCallback;
import com.nd.sdp.android.im.push.sdk.callback.IMPushMessage;
import com.nd.sdp.android.im.push.sdk.impl.GetInstanceFromMataData;
import com.nd.sdp.android.im_adapter.service.ForegroundService;
import com.nd.sdp.android.im_adapter.service.ServiceCompat;
import com.nd.sdp.push.xiaomi.XiaoMiPushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import server.StandInServer;

/**
 * Job 3 (IM push): start hands the device token to the callbacks, the user id binds the device on
 * the push server, tags go to the push SDK, a Xiaomi pass-through message is shown as a
 * notification in the default channel, the meta-data lookup finds a named callback, and a service
 * start on O+ goes through the foreground service.
 */
@RunWith(RobolectricTestRunner.class)
public class ImPushTest {

    @Test
    public void startBindTagNotify() throws Throwable {
        StandInServer server = StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        PushConfig config = PushConfig.newPushConfig().appid("up591").appKey("key")
                .pushServer(server.url()).xPushIP("127.0.0.1").xPushPort(1883)
                .defaultPushIcon(android.R.drawable.ic_dialog_info).build();

        SdpPushCompatSDK.start(context, config);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(IMPushSdk.INSTANCE.isConnected());
        String deviceId = PushSdk.getInstance().getDeviceid();

        // the app's frame assembly gives the REST client its connection factory
        NetworkClientOkImpl.setmNetworkClientOkImplFactory(new NetworkClientOkImpFactory());
        SdpPushCompatSDK.bindUserID();
        List<JSONObject> binds = server.stored("push_bind");
        for (int i = 0; i < 100 && binds.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(deviceId, binds.get(0).getString("device"));

        new SdpPushCompatSDK().addTags(Collections.singletonMap("course", "42"));
        assertEquals("42", PushSdk.getInstance().getTags().get("course"));

        MiPushMessage mi = new MiPushMessage();
        mi.setContent("hello");
        mi.setMessageId("77");
        mi.setExtra(Collections.singletonMap("title", "News"));
        new XiaoMiPushMessageReceiver().onReceivePassThroughMessage(context, mi);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("News", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("hello", shadowOf(shown.get(0)).getContentText().toString());
        assertNotNull(nm.getNotificationChannel(context.getPackageName()));

        android.content.pm.ApplicationInfo appInfo = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        if (appInfo.metaData == null) appInfo.metaData = new android.os.Bundle();
        appInfo.metaData.putString(MetaCallback.class.getName(), "im-push-callback");
        assertTrue(new GetInstanceFromMataData().get(context) instanceof MetaCallback);

        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // those the app's start began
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
