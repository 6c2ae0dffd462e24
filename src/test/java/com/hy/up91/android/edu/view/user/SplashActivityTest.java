/*
 * Covers a signed-in app's cold start through the splash screen under Robolectric. One test waits
 * for home to cache the splash ad, then starts the launcher screen and taps the ad, reaching home
 * and then the ad's page. The other test feeds a pass-through push to the Xiaomi receiver and
 * follows its notification through splash to home and on to the message screen. Each test first
 * walks to home with Walk.home against the server that setUp starts, and tearDown forces a logout.
 */
package com.hy.up91.android.edu.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.hy.up91.android.edu.Walk;
import com.hy.up91.android.edu.view.activity.HomeActivty;
import com.hy.up91.android.edu.view.activity.MyMsgActivity;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.cache.ObjectCache;
import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.nd.hy.android.hermes.assist.view.adactivty.AdvertisementActivity;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.sdp.push.xiaomi.XiaoMiPushMessageReceiver;
import com.nd.smartcan.accountclient.UCManager;
import com.up591.android.R;
import com.up91.android.exercise.customview.SplashAdView;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StandInServer;

/** The splash of a signed-in user: the cached splash ad, and a tapped push handed on to home. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The forced logout makes the next test's walk sign in afresh.
        UCManager.getInstance().logoutForce();
    }

    @Test
    public void theSplashShowsTheCachedAdWhoseTapGoesOn() throws Exception {
        HomeActivty walked = Walk.home();
        // the splash ad home cached on its start (a second after it)
        ObjectCache<String, Advertisement> cache = new ObjectCache<>(RuntimeEnvironment.getApplication(), "AD_BANNER", Advertisement.class);
        Loopers.idleUntil(() -> {
            // Moves the main looper's clock on by 100 ms each poll, so home's delayed job comes
            // due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return cache.get("splash_ad_url") != null;
        });

        EventBus2.unregister(walked); // a cold start: no home is open when the splash ad is tapped
        // The app's own launch intent starts the splash screen.
        Activity splash = Screens.start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        SplashAdView adView = splash.findViewById(R.id.splash_ad);
        assertEquals(View.VISIBLE, adView.getVisibility());
        // Taps the first ad view that the splash built from the cached entry.
        adView.getAdList().get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the tap's event is out before home is made
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomeActivty.class.getName(), next.getComponent().getClassName());
        // home opens the ad's page, which the stand-in serves
        Activity home = Screens.start(next);
        Intent[] page = new Intent[1];
        // Pops intents started by home until the ad screen's intent appears, skipping any others.
        Loopers.idleUntil(() -> (page[0] = shadowOf(home).getNextStartedActivity()) != null
                && page[0].getComponent().getClassName().equals(AdvertisementActivity.class.getName()));
        assertEquals("开屏广告", page[0].getStringExtra("title"));
        // Requests the page URL to check that the server really serves it, with status 200.
        java.net.HttpURLConnection served = (java.net.HttpURLConnection) new java.net.URL(page[0].getStringExtra("url")).openConnection();
        assertEquals(200, served.getResponseCode());
        served.disconnect();
    }

    @Test
    public void aTappedPushWithAScreenJumpOpensItAfterHomeHasItsCourse() throws Exception {
        // The walk signs in and opens home before the push arrives.
        Walk.home();
        Context context = RuntimeEnvironment.getApplication();
        MiPushMessage mi = new MiPushMessage();
        mi.setContent("你有新的消息");
        mi.setMessageId("79");
        Map<String, String> extra = new HashMap<>();
        extra.put("title", "消息");
        // The extras carry the jump: a custom-action flag with a course id and an activity id.
        extra.put("MESSAGE_PUSH_CUSTOM_ACTION", "1");
        extra.put("courseId", "101");
        extra.put("activityId", "8");
        mi.setExtra(extra);
        // Delivered straight to the receiver as a pass-through message; the notification is posted
        // once the main looper runs.
        new XiaoMiPushMessageReceiver().onReceivePassThroughMessage(context, mi);
        shadowOf(Looper.getMainLooper()).idle();
        // The newest notification is the one taken, since earlier ones may still be listed.
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();

        // The saved intent inside the notification's content PendingIntent starts splash, as a tap
        // on the notification would.
        Activity splash = Screens.start(shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent());
        // Screens.next waits up to five seconds for splash to start its next screen, which is
        // home.
        Activity home = Screens.start(Screens.next(splash, Duration.ofSeconds(5)));
        Loopers.idleUntil(() -> {
            Intent started = shadowOf(home).getNextStartedActivity();
            return started != null && MyMsgActivity.class.getName().equals(started.getComponent().getClassName());
        });
    }
}
