package cn.xiaoneng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.core.ChatSessionManager;
import cn.xiaoneng.message2.SdkManager2;
import cn.xiaoneng.model.ChatParams;
import cn.xiaoneng.model.TrailParams;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatSdkTest {

    static final String SITE = "kf_9999";
    static final String SETTING = "kf_9999_1000";

    static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    /** A connected Wi-Fi network, as on a device. */
    @Before
    public void wifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Init: the raw config lands in prefs, the flash server is asked and its site info kept. */
    @Test
    public void initReadsConfigAndFetchesTheSiteServers() throws Exception {
        assertEquals(0, SdkManager2.getInstance().init(app(), SITE, "sdkkey-1"));

        SharedPreferences config = app().getSharedPreferences("xnsdkconfig", 0);
        assertEquals("XNSDKStore1.0", config.getString("xn_spname", null));
        assertTrue(config.getString("xn_audio_dir", "").endsWith("/recordaudio/"));

        await(() -> ChatSessionManager.getInstance().currentSiteInfo != null);
        assertTrue(ChatSessionManager.getInstance().currentSiteInfo.tchatMqttServer.startsWith("tcp://127.0.0.1:"));
        assertTrue(app().getSharedPreferences("getflashserver", 0).getString("flashserverurl" + SITE, "")
                .startsWith(server.url()));
        // the init trail ("开启APP") reaches the trail server
        await(() -> !server.stored("trail").isEmpty());
    }
}
