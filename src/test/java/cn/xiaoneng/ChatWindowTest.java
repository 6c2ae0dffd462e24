/*
 * Drives the customer-service chat end to end through the app's screens, against a StandInServer
 * that records what each service receives. setUp starts that server, signs in and reports a
 * connected Wi-Fi network; tearDown signs out again. The single test opens the chat from a course
 * detail, sends a picture from the album, then a typed text and a leave message. rows counts the
 * listed entries that show a given text, and is polled until the picture appears.
 */
package cn.xiaoneng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.hy.up91.android.edu.Walk;
import com.nd.android.lesson.course.CourseBuyTest;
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

import java.io.File;
import java.nio.file.Files;

import cn.xiaoneng.activity.ChatActivity;
import server.StandInServer;

/** The customer-service chat from a course's detail: a sent picture is listed once, as a picture,
 * and it, typed text and a leave message reach the server. */
@RunWith(RobolectricTestRunner.class)
public class ChatWindowTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The server starts before the account setup, which may already call it.
        server = StandInServer.start();
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The shadow's newInstance does not fill the type name, so it is set by reflection and
        // getTypeName reports WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    @After
    public void tearDown() {
        // The forced logout leaves no signed-in account for the next test.
        UCManager.getInstance().logoutForce();
    }

    /**
     * Counts the adapter's rows whose text ends with the given text; each row's view is built
     * twice and cast to TextView, so every row is expected to be a TextView.
     */
    private static long rows(ListView list, String text) {
        long n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getView(i, null, list).toString().length() > 0
                    && ((android.widget.TextView) list.getAdapter().getView(i, null, list)).getText().toString().endsWith(text)) n++;
        }
        return n;
    }

    @Test
    public void aSentPictureIsListedOnceAsAPicture() throws Exception {
        Activity detail = CourseBuyTest.detail(304, "财务管理入门");
        Walk.touch(detail, "咨询");
        // Touching the consult button only queues an intent, which is checked for ChatActivity and
        // then started by hand.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        ChatActivity window = (ChatActivity) Screens.start(open);
        ListView list = window.findViewById(R.id.xn_chat_list);

        // the plus menu's album: the picked picture is sent
        ((LinearLayout) window.findViewById(R.id.xn_chat_functions)).getChildAt(0).performClick();
        // The album click queues the album screen; that screen then asks for a result, answered
        // with a four-byte file's URI as the picked picture.
        Activity album = Screens.start(shadowOf(window).getNextStartedActivity());
        File picture = new File(window.getFilesDir(), "p1.jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4});
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Waiting for the first picture row and then running two more seconds of the main looper
        // gives a second listing time to appear, so the count of one means it never did.
        Loopers.idleUntil(() -> rows(list, "[图片]") > 0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(1, rows(list, "[图片]"));
        // The upload must carry the site id kf_9999 in its JSON.
        Loopers.idleUntil(() -> server.stored("upload").toString().contains("\"siteid\":\"kf_9999\""));

        // typed text goes to the chat room; a typed text left with 留言 goes to the query service
        android.widget.EditText input = window.findViewById(R.id.xn_chat_input);
        input.setText("老师好");
        window.findViewById(R.id.xn_chat_send).performClick();
        // The typed text is awaited in the chat-mqtt store, with a limit of 30 passed to
        // ChatSdkTest.await.
        ChatSdkTest.await(() -> server.stored("chat-mqtt").toString().contains("老师好"), 30);
        input.setText("请回电");
        // The same input box with the leave button sends to the leaveMsg store instead.
        window.findViewById(R.id.xn_chat_leave).performClick();
        Loopers.idleUntil(() -> server.stored("leaveMsg").toString().contains("请回电"));
    }
}
