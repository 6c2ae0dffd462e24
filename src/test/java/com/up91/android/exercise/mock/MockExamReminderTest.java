/*
 * Walks the app's own screens, from home to the mock exam list and an exam's detail, against the
 * local server, then checks enrolment, alarm scheduling and the reminder notification. setUp
 * starts the server and prepares services and account through AppChain; tearDown forces a logout
 * so tests don't share a signed-in user. The first test enrols with a mobile number and waits for
 * two alarms aimed at MockExamRemindService. It then checks the server stored simulate_id 605,
 * runs the service with the first alarm's intent, and sends the notification's content intent to
 * confirm it opens MockDetailActivity for 605. The second test starts the service for two exams
 * directly; the third checks that 咨询 on a failed detail starts nothing.
 */
package com.up91.android.exercise.mock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.hy.up91.android.edu.Walk;
import com.hy.up91.android.edu.view.activity.HomeActivty;
import com.hy.up91.android.edu.view.main.v2.MainV2FragmentTest;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.smartcan.accountclient.UCManager;
import com.up91.android.exercise.R;
import com.up91.android.exercise.mock.detail.MockDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/** Enrolling in a mock exam sets its reminders; a reminder's notification opens the exam's detail. */
@RunWith(RobolectricTestRunner.class)
public class MockExamReminderTest {

    /**
     * Kept so the test can read the posts the server stored after the walk.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        UCManager.getInstance().logoutForce();
    }

    /**
     * Each poll measures and lays out the decor view at 480x800, so views added after a load have
     * bounds before Screens.visibleTexts reads them.
     */
    private static void waitForText(Activity activity, String text) {
        Loopers.idleUntil(() -> {
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            return Screens.visibleTexts(activity).contains(text);
        });
    }

    @Test
    public void enrolSetsRemindersWhoseNotificationOpensTheDetail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivty home = Walk.home();
        // the course's exams: the one under way, then the one six days ahead (seed-exercise)
        Activity list = MainV2FragmentTest.tapEntry(home, com.up591.android.R.string.beikao_home_entry_mock_exam);
        waitForText(list, "模拟考试 下周");
        ((RecyclerView) list.findViewById(R.id.rv_current_mock_exam)).getChildAt(1).findViewById(R.id.tv_see_detail).performClick();
        Activity detail = Walk.next(list);
        waitForText(detail, "我要参加");
        Walk.touch(detail, "咨询"); // the counsel chat on this exam
        // Reading the next started activity also takes it off the queue, so later checks on this
        // detail see only newer starts.
        assertEquals(cn.xiaoneng.activity.ChatActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        Walk.touch(detail, "我要参加");
        // Reaches the enrolment dialog as the first child fragment of the first fragment; a change
        // in fragment nesting or order breaks this lookup.
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) ((android.support.v4.app.FragmentActivity) detail)
                .getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
        EditText mobile = dialog.getView().findViewById(R.id.et_mobile);
        assertEquals("手机号", String.valueOf(mobile.getHint()));
        mobile.setText("13800000000");
        Walk.touch(dialog.getDialog().getWindow().getDecorView(), "确定");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<Intent> reminders = new ArrayList<>();
        // Each poll rebuilds the list from every scheduled alarm and keeps only those whose
        // PendingIntent targets MockExamRemindService, so alarms from other parts of the app don't
        // count.
        Loopers.idleUntil(() -> {
            reminders.clear();
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                Intent saved = shadowOf(alarm.operation).getSavedIntent();
                if (saved.getComponent() != null && MockExamRemindService.class.getName().equals(saved.getComponent().getClassName())) {
                    reminders.add(saved);
                }
            }
            return reminders.size() == 2; // a day and an hour before the start
        });
        // The first post in the server's user_simulates store must name the enrolled exam.
        assertEquals(605, server.stored("user_simulates").get(0).getInt("simulate_id"));
        waitForText(detail, "已报名"); // in place of 我要参加, the exam six days ahead
        waitForText(MainV2FragmentTest.tapEntry(home, com.up591.android.R.string.beikao_home_entry_mock_exam), "已有 36 人报名"); // 35 and the user

        Intent remind = reminders.get(0);
        // Runs the service once with the alarm's saved intent, as the alarm would fire it.
        Robolectric.buildService(MockExamRemindService.class, remind).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] reminder = new Notification[1];
        Loopers.idleUntil(() -> {
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                // Matches on the channel id, so notifications from other channels are skipped; if
                // several match, the last one is kept.
                if ("MOCK_EXAM_NOTIFY_ID".equals(n.getChannelId())) reminder[0] = n;
            }
            return reminder[0] != null;
        });
        // Drains every start queued so far, so the read after the tap sees only what the
        // notification opened.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens started before the tap on the notification
        }
        // Sending the content PendingIntent stands for the user's tap; idling the main looper lets
        // the start go through.
        reminder[0].contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MockDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(605, opened.getIntExtra("MOCK_EXAM_ID", 0));
    }

    @Test
    public void eachReminderOpensItsOwnExam() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int exam : new int[]{605, 606}) { // two exams' reminders, as their details set them
            Intent remind = new Intent(app, MockExamRemindService.class).putExtra("SIMULATE_EXAM_NOTIFY_CONTETN", "模拟考试 " + exam)
                    .putExtra("SIMULATE_EXAM_ID", exam).putExtra("MOCK_EXAM_NOTIFY_ID", exam);
            Robolectric.buildService(MockExamRemindService.class, remind).create().startCommand(0, 1);
        }
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Loopers.idleUntil(() -> notifications.getNotification(605) != null && notifications.getNotification(606) != null);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens started before the tap on the notification
        }
        // Sending 605's notification after 606 was posted checks that the later reminder didn't
        // replace or retarget the earlier one.
        notifications.getNotification(605).contentIntent.send(); // the older one opens its own exam
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(605, shadowOf(app).getNextStartedActivity().getIntExtra("MOCK_EXAM_ID", 0));
    }

    @Test
    public void counselOnADetailThatFailedToLoadDoesNothing() throws Exception {
        // the detail of an exam the server no longer has: its load fails and the exam stays unknown
        Activity detail = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MockDetailActivity.class).putExtra("MOCK_EXAM_ID", 999));
        SwipeRefreshLayout refresh = detail.findViewById(R.id.srl_mock_detail);
        // The spinner stopping is taken as the sign that the detail's load has ended, failed in
        // this case.
        Loopers.idleUntil(() -> !refresh.isRefreshing());
        Walk.touch(detail, "咨询");
        // Null means the tap started no activity at all.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
