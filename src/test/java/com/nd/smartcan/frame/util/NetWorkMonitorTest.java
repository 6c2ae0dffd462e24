/*
 * Checks that NetWorkMonitor, once the app's init chain has run, passes connectivity broadcasts to
 * registered listeners. The test registers a listener and sets the shadowed active network first
 * to none, then to a connected Wi-Fi network. After each change it sends CONNECTIVITY_ACTION and
 * idles the main looper so the receiver runs. It expects exactly two callbacks, false then true,
 * and a current type of Wi-Fi afterwards.
 */
package com.nd.smartcan.frame.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.hy.up91.android.edu.AppChain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The network monitor follows connectivity broadcasts (receiver registered by the bootstrap). */
@RunWith(RobolectricTestRunner.class)
public class NetWorkMonitorTest {

    @Test
    public void connectivityBroadcastsReachListenersWithTheNetworkType() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AppChain.initServicesAndAccount(app); // the app's init chain creates the AppDelegate
        final List<Boolean> states = new ArrayList<>();
        NetWorkMonitor.INetWorkStatusChangeListener listener = new NetWorkMonitor.INetWorkStatusChangeListener() {
            @Override
            public void onNetWorkChange(boolean connected) {
                states.add(connected);
            }
        };
        NetWorkMonitor.instance().registerNetWorkStatusChangeInform(listener);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null active network info stands for no connection and should give the first callback,
        // false.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers this broadcast before the next network state is set, which keeps the
        // callbacks in order.
        shadowOf(app.getMainLooper()).idle();

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(app.getMainLooper()).idle();

        // The listener is removed before the assertions so it does not stay on the shared monitor;
        // states holds only what arrived up to here.
        NetWorkMonitor.instance().unRegisterNetWorkStatusChangeInform(listener);
        assertEquals(2, states.size());
        assertEquals(Boolean.FALSE, states.get(0));
        assertEquals(Boolean.TRUE, states.get(1));
        // The current type follows the last broadcast, the Wi-Fi one.
        assertEquals(ConnectivityManager.TYPE_WIFI, NetWorkMonitor.instance().getCurrentType());
    }
}
