/*
 * Runs the app's init chain against a local server and follows the APM config held by
 * CrashLoader's bridge: first its server host, then its uid after a login and a home screen. A
 * Wi-Fi network is made active before the login screen is built, and only then is the state query
 * awaited. The second test checks LoaderWrapper's role handling on its own, without the app start.
 */
package com.nd.pluto.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.view.activity.HomeActivty;
import com.hy.up91.android.edu.view.user.AucLoginActivity;
import com.nd.apm.IQCLoader;
import com.nd.apm.QCType;
import com.nd.apm.Strategy;
import com.nd.apm.bridge.ILoaderBridge;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.pluto.apm.loader.LoaderWrapper;
import com.nd.pluto.apm.loader.Role;
import com.nd.sdp.crashmonitor.CrashLoader;
import com.up591.android.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

/**
 * APM core from the app's start: PlutoApm.init (in the app's init chain) starts the
 * loaders with the stand-in as the APM server; the first screen the app creates queries the
 * monitor state from the server; the user id that the home page loads (UserIdLoader →
 * PlutoApm.setUserId) becomes the uid the loaders report with.
 */
@RunWith(RobolectricTestRunner.class)
public class PlutoApmTest {

    /**
     * The server is started once for the class before any test; the test calls start() again to
     * get the handle whose stored requests it reads.
     */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Test
    public void startQueriesStateAndTheHomeUserIdReachesTheLoaders() throws Exception {
        StandInServer server = StandInServer.start();
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        // The bridge is set only after looper work runs, so it is polled before its config is
        // read.
        Loopers.idleUntil(() -> CrashLoader.getBridge() != null);
        assertEquals(server.url() + "/apm", CrashLoader.getBridge().getPlutoApmConfig().getServerHost());
        // The uid before login, compared at the end to show that the home screen changed it.
        String before = CrashLoader.getBridge().getPlutoApmConfig().getUid();

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is set by reflection so code reading getTypeName on the active network
        // sees WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        Activity login = Robolectric.buildActivity(AucLoginActivity.class).setup().get();
        // The wait ends once at least one state query body has been recorded; the first one's
        // app_version must match the package's versionName.
        Loopers.idleUntil(() -> !server.stored("apm_state_query").isEmpty());
        assertEquals(RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 0).versionName,
                server.stored("apm_state_query").get(0).getString("app_version"));

        ((EditText) login.findViewById(R.id.et_account)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret123");
        login.findViewById(R.id.btn_login).performClick();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda both fetch and keep the intent; the loop idles
        // until the login click starts the next activity.
        Loopers.idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        Robolectric.buildActivity(HomeActivty.class, next[0]).setup();
        // The expected uid is AssistSession's start time as text, so the wait compares the two
        // until they match.
        Loopers.idleUntil(() -> String.valueOf(AssistSession.getInstance().getStartTime())
                .equals(CrashLoader.getBridge().getPlutoApmConfig().getUid()));
        assertNotEquals(before, CrashLoader.getBridge().getPlutoApmConfig().getUid());
    }

    /** A loader the server started keeps running when the user stops it. */
    @Test
    public void userStopLeavesAServerStartedLoaderRunning() {
        // Every IQCLoader method is empty, so only the wrapper's own started state is under test.
        LoaderWrapper loader = new LoaderWrapper(new IQCLoader() {
            public void onCreate(Context context, ILoaderBridge loaderBridge) {}
            public void onDestroy(Context context) {}
            public void onUpload(Context context, Strategy strategy) {}
            public void onRecycle(Context context) {}
            public QCType getType() { return QCType.CRASH; }
        });
        // Started with the SYSTEM role and a null bridge, then stopped with the USER role;
        // isStarted staying true shows a stop from another role does not end it.
        loader.start(RuntimeEnvironment.getApplication(), null, Role.SYSTEM);
        loader.stop(RuntimeEnvironment.getApplication(), Role.USER);
        assertTrue(loader.isStarted());
    }
}
