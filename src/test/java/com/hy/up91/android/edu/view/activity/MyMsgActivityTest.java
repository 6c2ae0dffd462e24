/*
 * Builds MyMsgActivity directly and waits for its two seeded messages, then counts the rows
 * showing the unread marker. It taps the first row and checks that StandInServer stored one read
 * report, for message id 1, and that the marker count falls to 1. The server is started once for
 * the class and kept in a static field so the test can read what it stored.
 */
package com.hy.up91.android.edu.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.nd.hy.android.hermes.frame.Loopers;
import com.up591.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppRoutes;
import server.StandInServer;

/** The message list shows the user's messages; opening an unread one reports it read. */
@RunWith(RobolectricTestRunner.class)
public class MyMsgActivityTest {

    private static StandInServer server;

    @BeforeClass
    public static void server() {
        server = StandInServer.start();
    }

    /**
     * Measures and lays out the whole window at 480 by 800 so the ListView has row children;
     * without layout getChildCount() is 0 and unreadShown would find nothing.
     */
    private static void relayout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /**
     * Counts laid-out child rows, not adapter items, so it depends on relayout having run first.
     */
    private static int unreadShown(ListView list) {
        int unread = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tv_msg_unread).getVisibility() == View.VISIBLE) {
                unread++;
            }
        }
        return unread;
    }

    @Test
    public void messagesAreListedAndAnOpenedOneIsReportedRead() throws Exception {
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(MyMsgActivity.class).setup().visible().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_message);
        Loopers.idleUntil(() -> list.getAdapter().getCount() == 2);
        relayout(activity);
        assertTrue(Screens.visibleTexts(activity).contains("欢迎使用备考"));
        assertEquals(2, unreadShown(list));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Loopers.idleUntil(() -> server.stored(AppRoutes.READ_MESSAGES).size() == 1);
        // The first row is message 1, so its msgId is the one reported.
        assertEquals(1, server.stored(AppRoutes.READ_MESSAGES).get(0).getInt("msgId"));
        // Layout is redone on every poll so the count reflects the rows as they are after the list
        // refreshes.
        Loopers.idleUntil(() -> {
            relayout(activity);
            return unreadShown(list) == 1;
        });
    }
}
