package com.hy.up91.android.edu.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListAdapter;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.hy.up91.android.edu.Walk;
import com.hy.up91.android.edu.view.activity.HomeActivty;
import com.hy.up91.android.edu.view.stickylist.StickyListHeadersListView;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.smartcan.accountclient.UCManager;
import com.up591.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

/** The mine tab's entries, from the launcher: sign in, 我的, then each entry to its result. */
@RunWith(RobolectricTestRunner.class)
public class MyTabFragmentTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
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

    /** Home, then the 我的 tab. */
    private static HomeActivty mine() throws Exception {
        HomeActivty home = Walk.home();
        home.findViewById(R.id.radio_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void studyHistoryListsTheCurrentCoursesSessions() throws Exception {
        Activity history = Walk.tap(mine(), R.id.rl_my_history);
        StickyListHeadersListView list = history.findViewById(R.id.lv_history_record);
        Loopers.idleUntil(() -> list.getAdapter().getCount() > 0);
        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount());
        assertTrue(Screens.visibleTexts(history).contains("智能练习"));
    }
}
