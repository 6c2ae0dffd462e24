/*
 * Runs the chat connection against a local MQTT broker and the StandInServer it forwards to, both
 * started once and shared by every test. A connection made by ConnectionFactory connects, asks for
 * its route, subscribes and reports its states to a Recorder; the tests poll with await for what
 * the recorder, the broker or the server have seen. One test makes the broker drop the first route
 * request to show it is sent again, and one uses MqttConnection directly to check its will
 * message.
 */
package cn.xiaoneng.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.ChatRoutes;
import server.MqttStandIn;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MqttTransportTest {

    static StandInServer server;
    static MqttStandIn broker;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
        broker = ChatRoutes.broker(server);
    }

    /**
     * Polls every 25 ms for up to 1200 passes, about 30 s, then asserts once more so a late
     * success still passes.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * Keeps every reported state and server message. The lists are copy-on-write because the
     * connection adds to them from its own threads while the test thread reads them.
     */
    static final class Recorder implements ConnectionListener {
        final List<Integer> states = new CopyOnWriteArrayList<>();
        final List<String> messages = new CopyOnWriteArrayList<>();

        @Override
        public void onConnectState(int status) {
            states.add(status);
        }

        @Override
        public void onServerMessage(String message) {
            messages.add(message);
        }

        @Override
        public void onPublishResult(boolean result, String message) {
        }
    }

    /**
     * A session's connection: MQTT connect, route request answered on the client topic, subscribe to
     * the session topics, online; then it publishes to the server topic and receives on its own.
     */
    @Test
    public void sessionConnectionGoesOnlineAndExchangesMessages() throws Exception {
        Recorder listener = new Recorder();
        Connection connection = ConnectionFactory.create("visitor-1", server.url(),
                "tcp://127.0.0.1:" + broker.port() + "/tchat", "kf-1", "", listener);
        connection.onNetworkConnected();

        // State 2 is the one awaited as online; only after it is the session id read.
        await(() -> listener.states.contains(2));
        String sessionId = connection.getSessionId();
        assertTrue(sessionId.length() > 0);

        connection.publish("{\"method\":\"remoteSendMessage\",\"params\":[\"hi\"]}");
        await(() -> server.stored("chat-mqtt").toString().contains("remoteSendMessage"));

        // A message published on C/CHAT plus the session id is the one the connection must hand to
        // its listener.
        broker.publish("C/CHAT/" + sessionId, "{\"method\":\"onMessage\",\"params\":[\"hello\"]}");
        await(() -> listener.messages.toString().contains("hello"));
        connection.disconnect();
    }

    /**
     * The route request goes at most once: when the broker loses it, the connection asks again once
     * the answer is overdue, and still goes online.
     */
    @Test
    public void lostRouteRequestIsSentAgain() throws Exception {
        // A separate broker whose hook answers route requests itself, so this test controls what
        // becomes of them.
        MqttStandIn lossy = new MqttStandIn();
        AtomicInteger requests = new AtomicInteger();
        lossy.addHook((b, clientId, topic, payload) -> {
            // Topics other than S/ROUTE/ short-circuit before the counter, so requests counts only
            // route requests, and the first one gets no reply.
            if (!topic.startsWith("S/ROUTE/") || requests.incrementAndGet() == 1) {
                return; // the first route request is lost
            }
            try {
                JSONArray p = new JSONObject(payload).getJSONArray("params");
                String sessionId = "s-lossy";
                // The reply lists, in order, the server chat topic, the extra and client chat
                // topics, the third request param echoed back, and the fixed session id s-lossy.
                JSONArray reply = new JSONArray().put("S/CHAT/" + sessionId).put("C/EXTRA/" + sessionId)
                        .put("C/CHAT/" + sessionId).put(p.getString(2)).put(sessionId);
                // The answer goes to C/ plus the request's second param, the topic the connection
                // waits on.
                b.publish("C/" + p.getString(1), new JSONObject().put("method", "responseServer").put("params", reply).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        Recorder listener = new Recorder();
        Connection connection = ConnectionFactory.create("visitor-3", server.url(),
                "tcp://127.0.0.1:" + lossy.port() + "/tchat", "kf-1", "", listener);
        connection.onNetworkConnected();

        await(() -> listener.states.contains(2));
        // Exactly two route requests: the lost one and a single repeat.
        assertEquals(2, requests.get());
        assertEquals("s-lossy", connection.getSessionId());
        connection.disconnect();
    }

    /** Closing the MQTT connection leaves its will on the will topic. */
    @Test
    public void disconnectLeavesTheWillMessage() throws Exception {
        MqttConnection mqtt = new MqttConnection("visitor-2", "tcp://127.0.0.1:" + broker.port());
        // The broker must first see the client id, showing that the connection attempt reached it.
        await(() -> broker.clientIds().contains("visitor-2"));
        // the client has the broker's answer to its connect: the will it publishes on closing goes out
        await(() -> ReflectionHelpers.<Boolean>getField(mqtt, "connected"));
        mqtt.disconnect();
        // The will message arrives in the server's will store with the client id in it.
        await(() -> server.stored("will").toString().contains("visitor-2"));
    }
}
