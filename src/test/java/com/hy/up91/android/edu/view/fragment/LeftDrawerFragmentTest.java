/*
 * Follows a Xiaomi pass-through push about question bank 102 from receipt to a course switch. The
 * receiver posts a notification, and its content intent is started to open the splash screen.
 * Screens.next waits up to five seconds for the splash to start home, where LeftDrawerFragment is
 * shown as a dialog tagged special_list_dialog. Tapping the drawer's second course moves
 * UserStudyRecord from course 101 to 102 and sets the home title to 经济法基础. Each test signs in
 * before running and force-logs out after.
 */
package com.hy.up91.android.edu.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.hy.up91.android.edu.Walk;
import com.hy.up91.android.edu.service.cache.UserStudyRecord;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.sdp.push.xiaomi.XiaoMiPushMessageReceiver;
import com.nd.smartcan.accountclient.UCManager;
import com.up591.android.R;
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

/** A tapped push about another question bank: splash, home, the left drawer's course switch. */
@RunWith(RobolectricTestRunner.class)
public class LeftDrawerFragmentTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        UCManager.getInstance().logoutForce();
    }

    @Test
    public void aTappedBankPushOpensTheDrawerWhichSwitchesTheCourse() throws Exception {
        Walk.home();
        // Home leaves course 101 current, so ending on 102 shows an actual switch.
        assertEquals(101, UserStudyRecord.getCourseId());
        Context context = RuntimeEnvironment.getApplication();
        MiPushMessage mi = new MiPushMessage();
        mi.setContent("经济法基础题库已更新");
        mi.setMessageId("78");
        Map<String, String> extra = new HashMap<>();
        extra.put("title", "题库更新");
        extra.put("jumpType", "BANK");
        // Extras travel as strings; jumpType BANK with bankId 102 is the case under test.
        extra.put("bankId", "102");
        mi.setExtra(extra);
        // The receiver is called directly, as the push SDK would on a pass-through message.
        new XiaoMiPushMessageReceiver().onReceivePassThroughMessage(context, mi);
        shadowOf(Looper.getMainLooper()).idle();
        // The last notification in this list is taken below as the one this push posted.
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();

        // the user taps the notification: splash, then home with the message
        Intent tapped = shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
        // Starting the PendingIntent's saved intent by hand plays the part of the user's tap.
        Activity splash = Screens.start(tapped);
        // The splash gets up to five seconds to start its next screen.
        FragmentActivity home = (FragmentActivity) Screens.start(Screens.next(splash, Duration.ofSeconds(5)));
        shadowOf(Looper.getMainLooper()).idle();
        LeftDrawerFragment drawer = (LeftDrawerFragment) home.getSupportFragmentManager().findFragmentByTag("special_list_dialog");
        RecyclerView courses = drawer.getDialog().findViewById(R.id.rv_drawer_courses);
        // Row 1's view holder only exists once the RecyclerView has laid that row out, so both
        // conditions are awaited.
        Loopers.idleUntil(() -> courses.getAdapter().getItemCount() == 2 && courses.findViewHolderForAdapterPosition(1) != null);
        courses.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The stored course id has switched by now, while the title text is polled below.
        assertEquals(102, UserStudyRecord.getCourseId());
        TextView course = home.findViewById(R.id.tv_current_course);
        Loopers.idleUntil(() -> "经济法基础".equals(course.getText().toString()));
    }
}
