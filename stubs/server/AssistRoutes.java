/*
 * Stand-in server routes of the hermes assist jobs: server notices, app-store evaluation records,
 * the promo page's share report (counted per user and activity) and paper PDF files (with Range
 * support for resumed downloads).
 * Seed data: seed-assist.json.
 */
package server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

public final class AssistRoutes {

    private AssistRoutes() {
    }

    public static void register(StandInServer s) {
        s.route("GET", "/v3/exception_notifications", (call, srv) ->
                StandInServer.Reply.json(srv.seed("seed-assist.json").getJSONArray("exception_notifications")));

        // Evaluation records: the latest one posted, or 404 when there is none.
        s.route("POST", "/v1/app_market_evaluates", (call, srv) -> {
            JSONObject record = call.json();
            record.put("create_time", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new java.util.Date()));
            srv.stored("app_market_evaluates").add(record);
            return StandInServer.Reply.json(201, record);
        });
        s.route("GET", "/v1/app_market_evaluates/latest", (call, srv) -> {
            List<JSONObject> records = srv.stored("app_market_evaluates");
            for (int i = records.size() - 1; i >= 0; i--) {
                JSONObject r = records.get(i);
                if (r.optString("package_name").equals(call.query.get("package_name"))) {
                    return StandInServer.Reply.json(r);
                }
            }
            return StandInServer.Reply.json(404, new JSONObject().put("code", "NOT_FOUND").put("message", "no record"));
        });

        // The signed-in user's share of an activity: each one gives a draw; the answer counts that user's shares of it.
        s.route("POST", "/activity/activities/{id}/share", (call, srv) -> {
            long user = HomeRoutes.userId(srv, call);
            srv.stored("activity_shares").add(new JSONObject().put("activity_id", call.params.get("id")).put("user_id", user));
            int draws = 0;
            for (JSONObject share : srv.stored("activity_shares")) {
                if (share.optLong("user_id") == user && call.params.get("id").equals(share.optString("activity_id"))) {
                    draws++;
                }
            }
            return StandInServer.Reply.json(new JSONObject().put("message",
                    String.format(srv.seed("seed-assist.json").getString("activity_share_message"), draws)));
        });

        // A paper's PDF; "Range: bytes=N-" answers 206 with the rest of the file.
        s.route("GET", "/files/papers/{id}.pdf", (call, srv) -> {
            byte[] pdf = srv.seed("seed-assist.json").getString("paper_pdf").getBytes(StandardCharsets.UTF_8);
            String range = null;
            for (java.util.Map.Entry<String, String> h : call.headers.entrySet()) {
                if (h.getKey().equalsIgnoreCase("Range")) range = h.getValue();
            }
            if (range != null && range.startsWith("bytes=")) {
                int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                if (from > 0 && from < pdf.length) {
                    return new StandInServer.Reply(206, "application/pdf", java.util.Arrays.copyOfRange(pdf, from, pdf.length));
                }
            }
            return new StandInServer.Reply(200, "application/pdf", pdf);
        });
    }
}
