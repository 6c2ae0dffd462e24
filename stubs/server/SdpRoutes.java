// Stand-in server routes: the CloudAtlas analytics collector (config, collect, visual
// tracking config and bind events), the IM push server's device-user bind, and the APM server's
// collect upload and public-IP probe (the APM config's server host is the stand-in's URL + "/apm"),
// the exception reporter's log collector (multipart upload; its text fields are kept), the APM state
// query, cloud-storage token (uploads go to the content-service route of SmartcanRoutes) and crash collect.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SdpRoutes {
    private SdpRoutes() {
    }

    public static void register(StandInServer s) {
        s.route("GET", "/cloudatlas/v1/config", (call, srv) ->
                StandInServer.Reply.json(new JSONObject().put("active", true)));
        s.route("POST", "/cloudatlas/v1/collect", (call, srv) -> {
            srv.stored("cloudatlas_collect").add(call.json());
            return StandInServer.Reply.json(new JSONObject().put("code", 0));
        });
        s.route("GET", "/cloudatlas/v1/visual_config", (call, srv) ->
                StandInServer.Reply.json(new JSONObject().put("enabled", false)));
        s.route("GET", "/cloudatlas/v1/bind_events", (call, srv) ->
                StandInServer.Reply.json(new JSONObject().put("items", new JSONArray())));
        s.route("POST", "/apm/api/collect", (call, srv) -> {
            JSONObject body = call.json();
            srv.stored("apm_collect").add(body);
            return StandInServer.Reply.json(new JSONObject().put("code", 0).put("message", "ok")
                    .put("data", body.optJSONArray("content") == null ? new JSONArray() : body.optJSONArray("content")));
        });
        s.route("POST", "/logcollector/v1/json_logs", (call, srv) -> {
            JSONObject fields = new JSONObject();
            java.util.regex.Matcher m = java.util.regex.Pattern
                    .compile("name=\"([^\"]+)\"(?:; filename=\"[^\"]*\")?\r\n(?:[^\r\n]+\r\n)*\r\n([^\r\n]*)")
                    .matcher(call.body == null ? "" : call.body);
            while (m.find()) {
                fields.put(m.group(1), m.group(1).equals("entries") ? "(gzip)" : m.group(2));
            }
            srv.stored("exception_logs").add(fields);
            return StandInServer.Reply.json(new JSONObject().put("code", 0));
        });
        s.route("GET", "/apm/api/ip", (call, srv) ->
                StandInServer.Reply.json(new JSONObject().put("code", 0).put("data", "203.0.113.7")));
        // the push server under the app's push address (AppConfig.pushUrl = server + "/push"); the
        // signed-in user comes with the request's MAC authorization
        s.route("POST", "/push/v1/admin/{app}/{device}/user", (call, srv) -> {
            srv.stored("push_bind").add(new JSONObject().put("app", call.params.get("app"))
                    .put("device", call.params.get("device")).put("authorization", call.headers.get("authorization")));
            return StandInServer.Reply.json(new JSONObject().put("success", true));
        });
        // APM state query: nothing disabled; cloud-storage token (its server is this stand-in, whose
        // content-service upload takes the token) and the crash collect endpoint.
        s.route("POST", "/apm/api/collect/status/query", (call, srv) -> {
            srv.stored("apm_state_query").add(call.json());
            return StandInServer.Reply.json(new JSONObject().put("success", true).put("error_code", 0)
                    .put("message", "").put("data", new JSONObject().put("types", new JSONArray())));
        });
        s.route("GET", "/apm/cs/token", (call, srv) ->
                StandInServer.Reply.json(new JSONObject().put("data", new JSONObject().put("host", srv.url())
                        .put("server", srv.url()).put("token", "cstoken").put("policy", "cspolicy")
                        .put("date_time", System.currentTimeMillis()).put("path", "/apm/" + call.query.get("path")))));
        s.route("POST", "/apm/api/collect/crash", (call, srv) -> {
            JSONObject body = call.json();
            srv.stored("apm_crash").add(body);
            return StandInServer.Reply.json(new JSONObject().put("code", 0).put("message", "ok")
                    .put("data", body.optJSONArray("content") == null ? new JSONArray() : body.optJSONArray("content")));
        });
    }
}
