/*
 * Robolectric tests of the chat SDK's main calls: init, login and logout, openChat, visit trails,
 * rating, pictures, push notifications, text chat and leave messages. They run against a server
 * started once per class, whose stored records the tests read back. The @Before method wifi()
 * supplies a connected Wi-Fi network and clears five SDK singletons, and the other chat test
 * classes call it as well. The static helpers await, app, initSdk and openWindow are shared with
 * those classes: initSdk must finish before openChat, and openWindow does both and builds the
 * window. Asynchronous results are checked by polling with await, which also drains the main
 * looper.
 */
package cn.xiaoneng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.app.NotificationManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.activity.ValuationActivity;
import cn.xiaoneng.message.EvaluateMessage;
import cn.xiaoneng.message.PictureMessage;
import cn.xiaoneng.model.CoreAccessor;
import cn.xiaoneng.model.LeaveMessageParams;
import cn.xiaoneng.model.PictureParams;
import cn.xiaoneng.xpush.notification.NotificationHelper;
import cn.xiaoneng.core.ChatSessionManager;
import cn.xiaoneng.message2.SdkManager2;
import cn.xiaoneng.model.ChatParams;
import cn.xiaoneng.model.TrailParams;
import server.StandInServer;

/**
 * Static fields such as server outlive each test, so within this class the server's stored records
 * build up. Tests therefore take a count first or wait for a matching record instead of expecting
 * an exact total.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSdkTest {

    /**
     * SITE is the site id given to init and the key under which login and the flash server address
     * are kept. SETTING begins with SITE and is the id chats are opened with and the local history
     * is loaded by.
     */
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
        // The network is created connected, of type TYPE_WIFI, subtype 0 and available.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The shadow's type name is set by reflection so code that reads getTypeName() sees WIFI,
        // as on a device.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // Installed as the active network for every later connectivity lookup in the running test.
        shadowOf((ConnectivityManager) app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        // each test starts the SDK afresh, as a new process would
        ReflectionHelpers.setStaticField(SdkManager2.class, "instance", null);
        ReflectionHelpers.setStaticField(cn.xiaoneng.core.ChatManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ChatSessionManager.class, "instance", null);
        ReflectionHelpers.setStaticField(cn.xiaoneng.message2.MessageManager.class, "instance", null);
        ReflectionHelpers.setStaticField(cn.xiaoneng.connection.ConnectionManager.class, "instance", null);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Waits up to 30 seconds by default.
        await(condition, 30);
    }

    static void await(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Each round idles the main looper so posted callbacks run, then sleeps 25 ms so
        // background threads can progress. That gives 40 rounds per second, so 30 seconds allows
        // up to 1200 rounds, and the loop stops early once the condition holds.
        for (int i = 0; i < seconds * 40 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The condition is checked once more after the loop, so one met in the last round still
        // passes; otherwise the test fails with this message.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    static Application app() {
        // The application of the running test; every preference file and data file the tests touch
        // lives in it.
        return RuntimeEnvironment.getApplication();
    }

    /** Init: the raw config lands in prefs, the flash server is asked and its site info kept. */
    @Test
    public void initReadsConfigAndFetchesTheSiteServers() throws Exception {
        // init returns 0 here for a site id and key it accepts.
        assertEquals(0, SdkManager2.getInstance().init(app(), SITE, "sdkkey-1"));

        // Mode 0 is Context.MODE_PRIVATE; this opens the same preference file the SDK wrote during
        // init.
        SharedPreferences config = app().getSharedPreferences("xnsdkconfig", 0);
        assertEquals("XNSDKStore1.0", config.getString("xn_spname", null));
        assertTrue(config.getString("xn_audio_dir", "").endsWith("/recordaudio/"));

        // Site info arrives asynchronously from the flash server, so the test waits for it before
        // reading its MQTT address.
        await(() -> ChatSessionManager.getInstance().currentSiteInfo != null);
        // The MQTT address must point at the local host, where the test's server listens.
        assertTrue(ChatSessionManager.getInstance().currentSiteInfo.tchatMqttServer.startsWith("tcp://127.0.0.1:"));
        // The flash server address is cached under a key ending in the site id, one entry per
        // site.
        assertTrue(app().getSharedPreferences("getflashserver", 0).getString("flashserverurl" + SITE, "")
                .startsWith(server.url()));
        // the init trail ("开启APP") reaches the trail server
        await(() -> !server.stored("trail").isEmpty());
    }

    static void initSdk() throws Exception {
        // The wait on site info means every caller starts with the site's servers already known.
        SdkManager2.getInstance().init(app(), SITE, "sdkkey-1");
        await(() -> ChatSessionManager.getInstance().currentSiteInfo != null);
    }

    /** Login keeps the user per site; the same user again is a no-op (2); logout blanks the entry. */
    @Test
    public void loginKeepsTheUserPerSiteAndLogoutBlanksIt() throws Exception {
        initSdk();
        // resumeSession stores its three values joined by @@ under the site id inside the uidinfo
        // JSON string.
        assertEquals(0, SdkManager2.getInstance().resumeSession("u1", "Bob", 0));
        SharedPreferences uids = app().getSharedPreferences("xnuidinfo", 0);
        assertEquals("u1@@Bob@@0", new JSONObject(uids.getString("uidinfo", "{}")).getString(SITE));
        // Logging in again with identical values returns 2 and leaves the entry as it was.
        assertEquals(2, SdkManager2.getInstance().resumeSession("u1", "Bob", 0));

        // clearSessions blanks the site's entry to an empty string instead of removing the key,
        // which is why getString finds it and does not throw.
        SdkManager2.getInstance().clearSessions();
        assertEquals("", new JSONObject(uids.getString("uidinfo", "{}")).getString(SITE));
    }

    /** openChat starts the chat window of the setting, which then receives its session's events. */
    @Test
    public void openChatStartsTheChatWindowOfTheSetting() throws Exception {
        initSdk();
        ChatParams params = new ChatParams();
        params.title = "人工辅导";
        // openChat takes the context, setting id, user id and ChatParams; 0 means the window start
        // was issued.
        assertEquals(0, SdkManager2.getInstance().openChat(app(), SETTING, "u1", params));

        // Robolectric records the start instead of launching anything, so the intent is taken from
        // the shadow and the activity built by hand.
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(SETTING, started.getStringExtra("settingid"));

        // setup() brings the activity through create, start and resume; afterwards the SDK must
        // map the current session to this very window instance.
        ChatActivity window = Robolectric.buildActivity(ChatActivity.class, started).setup().get();
        assertSame(window, SdkManager2.getInstance().getActivityFor(SdkManager2.getInstance().getCurrentSession()));
        // the plus menu offers picture, camera and rating
        assertEquals(3, ((LinearLayout) window.findViewById(com.xiaoneng.xnchatui.R.id.xn_chat_functions)).getChildCount());
    }

    /** A bad setting id is refused with 602 before any window opens. */
    @Test
    public void openChatWithoutSettingIdIsRefused() throws Exception {
        initSdk();
        // An empty setting id counts as bad: 602 comes back and no activity start is recorded.
        assertEquals(602, SdkManager2.getInstance().openChat(app(), "", "u1", new ChatParams()));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** A visit trail goes to the trail server with its page title and url. */
    @Test
    public void sendRequestPostsTheVisitTrail() throws Exception {
        initSdk();
        // Trail records build up across this class's tests, so the count before the call serves as
        // the baseline.
        int before = server.stored("trail").size();
        TrailParams trail = new TrailParams();
        trail.ttl = "支付成功";
        trail.url = "http://127.0.0.1/course/42/paysuccess";
        trail.orderId = "o-42";
        trail.orderPrice = "199";
        assertEquals(0, SdkManager2.getInstance().sendRequest(trail));
        // The wait requires both a new record and the order id among the records, since the init
        // trail also lands on this server.
        await(() -> server.stored("trail").size() > before
                && server.stored("trail").toString().contains("o-42"));
    }

    static ChatActivity openWindow() throws Exception {
        initSdk();
        // An empty ChatParams is enough; asserting the result stops a caller at once if openChat
        // refuses.
        assertEquals(0, SdkManager2.getInstance().openChat(app(), SETTING, "u1", new ChatParams()));
        Intent started = shadowOf(app()).getNextStartedActivity();
        return Robolectric.buildActivity(ChatActivity.class, started).setup().get();
    }

    /** Rating: the valuation screen sends an evaluate message with the chosen score to the chat. */
    @Test
    public void ratingScreenSendsTheScoreToTheChat() throws Exception {
        openWindow();
        // Built without an intent; submitting must finish the screen and add an evaluate message
        // with the chosen score and text to the current session.
        ValuationActivity rating = Robolectric.buildActivity(ValuationActivity.class).setup().get();
        ((RatingBar) rating.findViewById(com.xiaoneng.xnchatui.R.id.xn_valuation_rating)).setRating(4);
        ((EditText) rating.findViewById(com.xiaoneng.xnchatui.R.id.xn_valuation_proposal)).setText("很耐心");
        rating.findViewById(com.xiaoneng.xnchatui.R.id.xn_valuation_submit).performClick();
        assertTrue(rating.isFinishing());

        await(() -> SdkManager2.getInstance().getCurrentSession().messages.stream().anyMatch(
                m -> m instanceof EvaluateMessage && ((EvaluateMessage) m).score == 4
                        && "很耐心".equals(((EvaluateMessage) m).proposal)));
    }

    /** A picture is uploaded to the site's file server and gets its server address. */
    @Test
    public void pictureIsUploadedToTheFileServer() throws Exception {
        openWindow();
        File picture = new File(app().getFilesDir(), "p1.jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4});
        PictureParams params = new PictureParams();
        params.path = picture.getAbsolutePath();
        // One file serves as both picture and thumbnail; the test checks only the image upload and
        // the thumbnail URL.
        params.thumbPath = picture.getAbsolutePath();
        CoreAccessor.getCore().sendPicture(params);

        await(() -> server.stored("upload").toString().contains("uploadimage"));
        await(() -> SdkManager2.getInstance().getCurrentSession().messages.stream().anyMatch(
                m -> m instanceof PictureMessage && ((PictureMessage) m).pictureThumbUrl != null
                        && ((PictureMessage) m).pictureThumbUrl.startsWith(server.url())));
    }

    /** A push notification for a chat; tapping it opens that chat's window. */
    @Test
    public void tappingThePushNotificationOpensTheChat() throws Exception {
        initSdk();
        // The setting id travels in the notification so that its tap can reopen that chat.
        NotificationHelper.showMessage(1, "老师回复了你", SETTING, "人工辅导", "", System.currentTimeMillis());
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // The notification's PendingIntent carries a broadcast. Its saved intent is sent by hand
        // and the looper idled, so the receiver runs and starts the chat.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        app().sendBroadcast(tap);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertNotNull("the tap opened nothing", started);
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(SETTING, started.getStringExtra("settingid"));
    }

    /** Chat core: the session goes online; a text typed in the window is sent to the room and shown; clearing marks it. */
    @Test
    public void textFromTheWindowIsSentAndShownThenTheChatIsCleared() throws Exception {
        ChatActivity window = openWindow();
        ((EditText) window.findViewById(com.xiaoneng.xnchatui.R.id.xn_chat_input)).setText("老师好");
        window.findViewById(com.xiaoneng.xnchatui.R.id.xn_chat_send).performClick();

        ListView list = (ListView) window.findViewById(com.xiaoneng.xnchatui.R.id.xn_chat_list);
        // The last row's text must end with the typed text; the row may add text in front, so
        // endsWith is used rather than equals.
        await(() -> list.getAdapter().getCount() > 0 && ((android.widget.TextView) list.getAdapter().getView(
                list.getAdapter().getCount() - 1, null, list)).getText().toString().endsWith("老师好"));

        cn.xiaoneng.chat.ChatSession session = CoreAccessor.getCore().getSession(SETTING);
        // T2D puts the visitor through to the waiter; the MQTT room connect is answered with a
        // login result, which brings the session online (status 9); the text goes to the room.
        // (the session's run loop starts the request a few seconds after the window opens)
        await(() -> Integer.valueOf(9).equals(ReflectionHelpers.getField(session, "status")), 30);
        // status and waiterName are private fields of the session, so both are read by reflection.
        assertEquals("王老师", ReflectionHelpers.getField(session, "waiterName"));
        await(() -> server.stored("chat-mqtt").toString().contains("roomConnect")
                && server.stored("chat-mqtt").toString().contains("remoteSendMessage")
                && server.stored("chat-mqtt").toString().contains("老师好"), 30);
        // Clearing must mark the session cleared, stop it and drop it from the core, so a new
        // lookup by setting id gives null.
        CoreAccessor.getCore().clearCurrentSession();
        assertTrue(session.cleared);
        assertTrue(session.isStopped());
        assertNull(CoreAccessor.getCore().getSession(SETTING));
    }

    /** Leave message: once the session knows its servers, the message goes to the query service. */
    @Test
    public void leaveMessageGoesToTheQueryService() throws Exception {
        openWindow();
        // getServerInfo() and its queryUrl can each be null until the session has fetched them;
        // the && check stops at the first null.
        await(() -> CoreAccessor.getCore().getSession(SETTING).getServerInfo() != null
                && CoreAccessor.getCore().getSession(SETTING).getServerInfo().queryUrl != null);
        LeaveMessageParams message = new LeaveMessageParams();
        message.name = "Bob";
        message.tel = "13800000000";
        message.content = "请回电";
        CoreAccessor.getCore().sendLeaveMessage(message);
        // Success means the message content appears among the server's leaveMsg records.
        await(() -> server.stored("leaveMsg").toString().contains("请回电"));
    }
}
