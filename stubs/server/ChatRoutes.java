/*
 * Stand-in for the customer-service chat back end: the flash server that hands out the
 * site's server addresses, the trail, statistics, leave-message, goods and upload endpoints, and
 * the chat router on the MQTT stand-in broker, which answers a session's route request with its
 * topics, answers its room connect with a login result and keeps what sessions publish; the T2D
 * service names the waiter the visitor is put through to. Site data comes from seed-chat.json.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class ChatRoutes {

    private static MqttStandIn broker;

    private ChatRoutes() {
    }

    /** The MQTT broker of the stand-in chat server, started on first use. */
    public static synchronized MqttStandIn broker(StandInServer server) {
        if (broker == null) {
            broker = new MqttStandIn();
            broker.addHook((b, clientId, topic, payload) -> route(server, b, clientId, topic, payload));
        }
        return broker;
    }

    public static void register(StandInServer s) {
        s.route("GET", "/t2d/func/getflashserver.php", (call, srv) -> text(srv.url()
                + "/t2d/func/getflashserverinfo.php?siteid=" + call.query.get("siteid")
                + "&from=" + call.query.get("from") + "&version=2.6.6.0"));
        s.route("GET", "/t2d/func/getflashserverinfo.php", (call, srv) -> {
            JSONObject site = srv.seed("seed-chat.json").getJSONObject("site");
            String base = srv.url();
            String mqtt = "tcp://127.0.0.1:" + broker(srv).port() + "/" + site.getString("appName");
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><flashserver>");
            tag(xml, "result", site.getString("result"));
            tag(xml, "t2dstatus", site.getString("t2dstatus"));
            tag(xml, "tchatgourl", base + "/tchat/go.php");
            tag(xml, "fileserver", base);
            tag(xml, "manageserver", base);
            tag(xml, "trailserver", base);
            tag(xml, "immqttserver", mqtt);
            tag(xml, "t2dmqttserver", mqtt);
            tag(xml, "tchatmqttserver", mqtt);
            tag(xml, "imserver2", base + "/im/");
            tag(xml, "t2dserver2", base + "/t2d/chat.php");
            tag(xml, "tchatserver2", base + "/tchat/");
            tag(xml, "agentserver", base + "/agent/");
            tag(xml, "history", base + "/history/");
            tag(xml, "coopurl", base);
            tag(xml, "queryurl", base + "/");
            tag(xml, "apiserver", base + "/api/");
            xml.append("</flashserver>");
            return new StandInServer.Reply(200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
        });
        // T2D: the waiter the visitor is put through to (online, status 1).
        s.route("GET", "/t2d/chat.php", (call, srv) -> StandInServer.Reply.json(
                srv.seed("seed-chat.json").getJSONObject("waiter")));
        s.route("POST", "/userinfo.php", (call, srv) -> {
            srv.stored("trail").add(new JSONObject(call.query));
            return text("1");
        });
        s.route("GET", "/statistic.php", (call, srv) -> {
            srv.stored("statistic").add(new JSONObject(call.query));
            return text("1");
        });
        s.route("GET", "/queryservice.php", (call, srv) -> {
            srv.stored("leaveMsg").add(new JSONObject(call.query));
            return StandInServer.Reply.json(new JSONObject().put("result", 1));
        });
        s.route("GET", "/comment/getreplylist", (call, srv) -> StandInServer.Reply.json(new JSONObject()
                .put("status", new JSONObject().put("code", "0000001").put("message", "ok")
                        .put("data", new JSONObject().put("isopen", 1).put("isannounce", 1)
                                .put("leavewords", "请留言")
                                .put("lwsetting", srv.seed("seed-chat.json").getJSONArray("leaveWordSettings"))))));
        s.route("GET", "/goodsinfo/api.php", (call, srv) -> {
            srv.stored("goods").add(new JSONObject(call.query));
            JSONObject goods = srv.seed("seed-chat.json").getJSONObject("goods").optJSONObject(call.query.get("itemid"));
            return goods == null ? StandInServer.Reply.json(404, new JSONObject()) : StandInServer.Reply.json(goods);
        });
        s.route("POST", "/imageupload.php", (call, srv) -> {
            String action = call.query.get("action");
            JSONObject upload = new JSONObject().put("action", action).put("siteid", call.query.get("siteid"))
                    .put("size", call.body.length());
            srv.stored("upload").add(upload);
            String id = "f" + srv.stored("upload").size();
            String file = srv.url() + "/files/" + id;
            JSONObject reply = new JSONObject().put("url", file).put("sourceurl", file).put("oldfile", id)
                    .put("size", String.valueOf(call.body.length())).put("mp3", file + ".mp3").put("length", 3)
                    .put("type", "uploadvideo".equals(action) ? "8" : "uploadaudio".equals(action) ? "6" : "2");
            return StandInServer.Reply.json(reply);
        });
        s.route("GET", "/files/{id}", (call, srv) -> new StandInServer.Reply(200, "application/octet-stream",
                ("stand-in file " + call.params.get("id")).getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The chat router: a route request ("requestServer" on S/ROUTE/...) is answered on the client's
     * topic with the session's topics; what a session publishes on its topic is kept as "chat-mqtt".
     */
    private static void route(StandInServer server, MqttStandIn b, String clientId, String topic, String payload) {
        try {
            if (topic.startsWith("S/ROUTE/")) {
                JSONObject request = new JSONObject(payload);
                if (!"requestServer".equals(request.optString("method"))) {
                    return;
                }
                JSONArray p = request.getJSONArray("params");
                String client = p.getString(1);
                String appId = p.getString(2);
                String sessionId = p.optString(4).isEmpty() ? "s" + Math.abs(appId.hashCode()) : p.optString(4);
                JSONArray reply = new JSONArray().put("S/CHAT/" + sessionId).put("C/EXTRA/" + sessionId)
                        .put("C/CHAT/" + sessionId).put(appId).put(sessionId);
                b.publish("C/" + client, new JSONObject().put("method", "responseServer").put("params", reply).toString());
            } else if (topic.startsWith("S/CHAT/")) {
                server.stored("chat-mqtt").add(new JSONObject().put("topic", topic).put("payload", payload));
                // A room connect is answered on the session's client topic with a login result:
                // [ok, message id, {"connectable":true}, session id, "", timeout].
                JSONObject request = new JSONObject(payload);
                if ("roomConnect".equals(request.optString("method"))) {
                    String sessionId = topic.substring("S/CHAT/".length());
                    JSONArray result = new JSONArray().put(true).put("m-" + sessionId)
                            .put(new JSONObject().put("connectable", true).toString()).put(sessionId).put("").put(0L);
                    b.publish("C/CHAT/" + sessionId, new JSONObject().put("method", "LoginResult").put("params", result).toString());
                }
            } else if (topic.startsWith("S/WILL/")) {
                server.stored("will").add(new JSONObject().put("topic", topic).put("client", clientId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void tag(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>').append(value).append("</").append(name).append('>');
    }

    private static StandInServer.Reply text(String body) {
        return new StandInServer.Reply(200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
