package com.hy.up91.android.edu.view.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.hy.up91.android.edu.AppChain;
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

import server.StandInServer;

/** The signed-in user's unread messages of the current special, counted on the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeMessagesTest {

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
    public void theMineTabCountsTheUnreadMessages() throws Exception {
        HomeActivty home = Walk.home();
        home.findViewById(R.id.radio_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the two seeded messages of the chosen special
        Loopers.idleUntil(() -> {
            TextView count = home.findViewById(R.id.tv_message_count);
            return count != null && "2".equals(count.getText().toString());
        });
    }
}
