/*
 * Runs the home screen's unread-message badge against StandInServer. The flow: sign in, open the
 * mine tab and wait for the badge to read 2, then open the message list from its row and tap the
 * first message. It then waits until the server holds one read report, resumes home, and waits for
 * the badge to read 1. Each test starts the server and signs in first, and force-logs the account
 * out afterwards so no sign-in carries into the next test.
 */
package com.hy.up91.android.edu.view.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.hy.up91.android.edu.Walk;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.smartcan.accountclient.UCManager;
import com.up591.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppRoutes;
import server.StandInServer;

/** The signed-in user's unread messages of the current special, counted on the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeMessagesTest {

    @Before
    public void setUp() throws Exception {
        // The server is started before AppChain signs in, so the account set up there talks to it.
        StandInServer.start();
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        UCManager.getInstance().logoutForce();
    }

    @Test
    public void theMineTabCountsTheUnreadMessages() throws Exception {
        HomeActivty home = Walk.home();
        home.findViewById(R.id.radio_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the two seeded messages of the chosen special
        Loopers.idleUntil(() -> {
            TextView count = home.findViewById(R.id.tv_message_count);
            return count != null && "2".equals(count.getText().toString());
        });

        // 我的消息, one of them read, back on home: one unread is left
        home.findViewById(R.id.rl_my_message).performClick();
        // A one-element array lets the lambda below keep the intent it found, since a lambda can
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        // Each poll takes the next started intent off the queue, so intents for other screens are
        // consumed and skipped until MyMsgActivity's appears.
        Loopers.idleUntil(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(MyMsgActivity.class.getName()));
        Activity messages = Screens.start(next[0]);
        ListView list = messages.findViewById(R.id.lv_message);
        Loopers.idleUntil(() -> list.getAdapter().getCount() == 2);
        // A null view still fires the list's item-click listener for position 0.
        list.performItemClick(null, 0, 0);
        // Exactly one entry under READ_MESSAGES shows the single tap was reported once.
        Loopers.idleUntil(() -> StandInServer.start().stored(AppRoutes.READ_MESSAGES).size() == 1);
        messages.finish();
        // Finishing the message screen does not resume home by itself here, so onResume is called
        // directly; the badge check below relies on that resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        Loopers.idleUntil(() -> "1".equals(((TextView) home.findViewById(R.id.tv_message_count)).getText().toString()));
    }
}
