/*
 * Checks that reaching home schedules an alarm for the coming live course and that the reminder it
 * fires posts a notification. The test does not wait for the alarm time: it reads the
 * PendingIntent from the shadow AlarmManager, then runs RecentLiveCourseRemindService directly
 * with the saved intent. A Wi-Fi connection is faked before each test, since home reaches the
 * server through it.
 */
package com.hy.up91.android.edu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Walk;
import com.hy.up91.android.edu.view.user.SplashActivity;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.smartcan.accountclient.UCManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

/** The home screen sets an alarm before the coming live course; when it fires the user is reminded. */
@RunWith(RobolectricTestRunner.class)
public class LiveRemindTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        // A connected Wi-Fi info; the type name is set through reflection so that it reads WIFI as
        // well as the type constant.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    @After
    public void tearDown() {
        UCManager.getInstance().logoutForce();
    }

    @Test
    public void theAlarmOfTheComingLiveRemindsTheUserAndOpensTheApp() throws Exception {
        Walk.home();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        // The alarm is set asynchronously after home opens, so the test polls until one is
        // scheduled.
        Loopers.idleUntil(() -> alarms.peekNextScheduledAlarm() != null);
        Intent fired = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(RecentLiveCourseRemindService.class.getName(), fired.getComponent().getClassName());

        // handleIntent runs the service's work synchronously on the test thread.
        Robolectric.buildIntentService(RecentLiveCourseRemindService.class, fired).create().handleIntent();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification remind = shadowOf(notifications).getNotification(9002);
        assertTrue(shadowOf(remind).getContentText().toString().contains("Live 2: liabilities"));
        // A tap on the reminder starts the app from its splash screen, not from a screen inside
        // it.
        Intent opens = shadowOf(remind.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
    }
}
