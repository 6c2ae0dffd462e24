/*
 * One long test follows the app from init through sign-in, the home screen, a Xiaomi pass-through
 * message, a meta-data lookup and a service start, checking each step against the server's
 * records, PushSdk state, the NotificationManager shadow or the started-services list. The steps
 * share the application context and their order matters: the bind and the course tag exist only
 * after Walk.home and the relaunch. tearDown forces a logout so the signed-in account does not
 * carry into later tests. A second test checks that ProxyPushCallback hands a message to a
 * main-looper Handler with its content intact.
 */
package com.nd.sdp.android.im.push.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.hy.up91.android.edu.Walk;
import com.hy.up91.android.edu.base.config.AppConfig;
import com.nd.adhoc.push.PushSdk;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.sdp.android.im.push.sdk.callback.IIMPushCallback;
import com.nd.sdp.android.im.push.sdk.callback.IMPushMessage;
import com.nd.sdp.android.im.push.sdk.impl.GetInstanceFromMataData;
import com.nd.sdp.android.im_adapter.service.ForegroundService;
import com.nd.sdp.android.im_adapter.service.ServiceCompat;
import com.nd.sdp.push.xiaomi.XiaoMiPushMessageReceiver;
import com.nd.smartcan.accountclient.UCManager;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import server.StandInServer;

/**
 * IM push, from the app's start: the init chain starts the push SDK with the app's push
 * config, the signed-in user's home screen binds the device on the push server and tags it with the
 * current course, a Xiaomi pass-through message is shown as a notification in the default channel;
 * the meta-data lookup finds a named callback, and a service start on O+ goes through the
 * foreground service.
 */
@RunWith(RobolectricTestRunner.class)
public class ImPushTest {

    @After
    public void tearDown() {
        // Forced logout after each test so no account stays signed in.
        UCManager.getInstance().logoutForce();
    }

    @Test
    public void startBindTagNotify() throws Throwable {
        StandInServer server = StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        // The push SDK must already be connected by the init chain, before any sign-in.
        assertTrue(PushSdk.getInstance().isConnected());

        // the seeded user signs in and chooses the seeded special; started again, the app opens home
        // with its first course current
        Walk.home();
        // The launch intent is started, and what Screens.next yields from it within 5 seconds is
        // started in turn, bringing the app to its home screen.
        Screens.start(Screens.next(Screens.start(context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName())), Duration.ofSeconds(5)));

        List<JSONObject> binds = server.stored("push_bind");
        Loopers.idleUntil(() -> !binds.isEmpty());
        // The first bind must name this device and the app id from AppConfig.
        assertEquals(PushSdk.getInstance().getDeviceid(), binds.get(0).getString("device"));
        assertEquals(String.valueOf(AppConfig.appId), binds.get(0).getString("app"));
        // optString returns an empty string if the field is absent, so a missing authorization
        // fails here instead of throwing.
        assertTrue(binds.get(0).optString("authorization").startsWith("MAC id="));
        int course = AssistModule.INSTANCE.getUserState().getCourseId();
        // A course id of zero would mean no course is current, and the tag check below would prove
        // nothing.
        assertFalse(course == 0);
        // The tag key bankId carries the current course id as text.
        assertEquals(String.valueOf(course), PushSdk.getInstance().getTags().get("bankId"));

        // The extra's title becomes the notification title and the content its text; message id 77
        // has no effect on what is checked.
        MiPushMessage mi = new MiPushMessage();
        mi.setContent("hello");
        mi.setMessageId("77");
        mi.setExtra(Collections.singletonMap("title", "News"));
        new XiaoMiPushMessageReceiver().onReceivePassThroughMessage(context, mi);
        // Idling the main looper runs the work the receiver posted, so the notification exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("News", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("hello", shadowOf(shown.get(0)).getContentText().toString());
        // The default channel's id is the package name.
        assertTrue(nm.getNotificationChannel(context.getPackageName()) != null);

        android.content.pm.ApplicationInfo appInfo = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        // metaData can be null in the package info, so a Bundle is created before the entry is
        // put.
        if (appInfo.metaData == null) appInfo.metaData = new android.os.Bundle();
        // The key is the callback class's own name; the lookup is expected to return an instance
        // of MetaCallback.
        appInfo.metaData.putString(MetaCallback.class.getName(), "im-push-callback");
        assertTrue(new GetInstanceFromMataData().get(context) instanceof MetaCallback);

        // Clearing the services begun at app start makes getNextStartedService return the one
        // started on the next line.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // those the app's start began
        ServiceCompat.startService(context, new Intent(context, ForegroundService.class));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void binderPushMessageKeepsItsContent() throws Exception {
        IMPushMessage[] posted = new IMPushMessage[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                posted[0] = (IMPushMessage) msg.obj;
            }
        };
        // Content "hello" and content type "text" are passed as UTF-8 bytes, with one extra, title
        // mapped to News.
        new ProxyPushCallback(handler).onPushMessage("app", 0, "hello".getBytes(StandardCharsets.UTF_8), 77L, 1L,
                "text".getBytes(StandardCharsets.UTF_8), new String[]{"title"}, new String[]{"News"});
        // The handler runs on the main looper, so the looper is idled before posted[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The byte arrays must come back as the same strings.
        assertEquals("hello", posted[0].content);
        assertEquals("text", posted[0].contentType);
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
