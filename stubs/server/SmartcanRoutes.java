/*
 * Stand-in for the REST and content servers that the SmartCan framework talks to:
 * a small item resource (read, list, create; unknown ids answer 404 with a MAF error body, and a
 * request without a signature where one is demanded answers 401), plain file downloads, and the
 * content service's host list. Items and files come from seed-smartcan.json; created items are kept in
 * the store "smartcan_items" so that later reads see them. Request headers of the last call are kept
 * in "smartcan_headers" for the tests of header relays.
 * The content service (CSClient): service config, quick upload by MD5, chunk status, the
 * multipart upload (each file kept in "cs_files" with its path and content) and the direct download
 * by path or dentry id; the bytes uploaded are served at the file's static URL (/v0.1/static + its path).
 * An inbox resource for queued posts answers 503 while the store
 * "smartcan_down" holds anything (the server is down; the content upload is refused then too), else keeps each post in "smartcan_inbox".
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public final class SmartcanRoutes {

    static final String SEED = "seed-smartcan.json";
    public static final String ITEMS = "smartcan_items";
    public static final String HEADERS = "smartcan_headers";
    public static final String CS_FILES = "cs_files";
    public static final String DOWN = "smartcan_down";
    public static final String INBOX = "smartcan_inbox";

    private SmartcanRoutes() {
    }

    public static void register(StandInServer s) {
        s.route("GET", "/v1/smartcan/items", (call, srv) -> {
            keepHeaders(srv, call);
            JSONArray items = new JSONArray();
            for (JSONObject item : all(srv)) {
                items.put(item);
            }
            return StandInServer.Reply.json(new JSONObject().put("items", items).put("count", items.length()));
        });
        s.route("GET", "/v1/smartcan/items/{id}", (call, srv) -> {
            keepHeaders(srv, call);
            JSONObject item = find(srv, call.params.get("id"));
            if (item == null) {
                return StandInServer.Reply.json(404, new JSONObject().put("code", "MAF/ITEM_NOT_FOUND")
                        .put("message", "item " + call.params.get("id") + " not found"));
            }
            return StandInServer.Reply.json(item);
        });
        s.route("POST", "/v1/smartcan/items", (call, srv) -> {
            keepHeaders(srv, call);
            JSONObject item = call.json();
            item.put("id", all(srv).size() + 1);
            srv.stored(ITEMS).add(item);
            return StandInServer.Reply.json(201, item);
        });
        s.route("POST", "/v1/smartcan/inbox", (call, srv) -> {
            if (!srv.stored(DOWN).isEmpty()) {
                return StandInServer.Reply.json(503, new JSONObject().put("code", "MAF/SERVICE_UNAVAILABLE"));
            }
            srv.stored(INBOX).add(call.json());
            return StandInServer.Reply.json(201, call.json());
        });
        s.route("GET", "/v1/smartcan/private", (call, srv) -> {
            if (call.headers.get("authorization") == null) {
                return StandInServer.Reply.json(401, new JSONObject().put("code", "UC/AUTH_INVALID_TOKEN")
                        .put("message", "token required"));
            }
            return StandInServer.Reply.json(new JSONObject().put("ok", true));
        });
        s.route("GET", "/v1/smartcan/files/{name}", (call, srv) -> {
            JSONObject files = srv.seed(SEED).getJSONObject("files");
            String name = call.params.get("name");
            if (!files.has(name)) {
                return StandInServer.Reply.json(404, new JSONObject().put("code", "CS/FILE_NOT_FOUND"));
            }
            return new StandInServer.Reply(200, "text/plain; charset=utf-8",
                    files.getString(name).getBytes(StandardCharsets.UTF_8));
        });
        s.route("GET", "/v0.1/hosts", (call, srv) -> StandInServer.Reply.json(srv.seed(SEED).getJSONObject("hosts")));
        s.route("GET", "/v0.1/services/serviceName/{name}", (call, srv) -> StandInServer.Reply.json(
                new JSONObject().put("name", call.params.get("name")).put("strategies", new JSONObject())));
        s.route("POST", "/v0.1/dentries/actions/quick", (call, srv) -> {
            JSONObject asked = call.json();
            for (JSONObject file : srv.stored(CS_FILES)) {
                if (file.optString("md5").equals(asked.optString("md5"))) {
                    return StandInServer.Reply.json(dentry(file));
                }
            }
            return StandInServer.Reply.json(404, new JSONObject().put("code", "CS/DENTRY_NOT_FOUND"));
        });
        s.route("GET", "/v0.1/upload/actions/status", (call, srv) -> StandInServer.Reply.json(new JSONObject()));
        s.route("POST", "/v0.1/upload", (call, srv) -> {
            if (!srv.stored(DOWN).isEmpty()) {
                return StandInServer.Reply.json(503, new JSONObject().put("code", "CS/SERVICE_UNAVAILABLE"));
            }
            if (call.query.get("session") == null && call.query.get("token") == null) {
                return StandInServer.Reply.json(403, new JSONObject().put("code", "CS/SESSION_NOT_FOUND"));
            }
            JSONObject file = new JSONObject()
                    .put("dentry_id", java.util.UUID.randomUUID().toString())
                    .put("path", part(call.body, "path") + "/" + part(call.body, "name"))
                    .put("name", part(call.body, "name"))
                    .put("md5", part(call.body, "md5"))
                    .put("content", part(call.body, "file"))
                    .put("bytes", java.util.Base64.getEncoder().encodeToString(part(new String(call.raw,
                            StandardCharsets.ISO_8859_1), "file").getBytes(StandardCharsets.ISO_8859_1)));
            srv.stored(CS_FILES).add(file);
            return StandInServer.Reply.json(dentry(file));
        });
        s.route("GET", "/v0.1/download/actions/direct", (call, srv) -> {
            for (JSONObject file : srv.stored(CS_FILES)) {
                if (file.getString("path").equals(call.query.get("path"))
                        || file.getString("dentry_id").equals(call.query.get("dentryId"))) {
                    return new StandInServer.Reply(200, "application/octet-stream",
                            file.getString("content").getBytes(StandardCharsets.UTF_8));
                }
            }
            return StandInServer.Reply.json(404, new JSONObject().put("code", "CS/DENTRY_NOT_FOUND"));
        });
        // an uploaded file at its static URL, /v0.1/static + its path (a template is a pattern)
        s.route("GET", "/v0.1/static/.+", (call, srv) -> {
            for (JSONObject file : srv.stored(CS_FILES)) {
                if (call.path.equals("/v0.1/static" + file.getString("path"))) {
                    return new StandInServer.Reply(200, "application/octet-stream",
                            java.util.Base64.getDecoder().decode(file.getString("bytes")));
                }
            }
            return StandInServer.Reply.json(404, new JSONObject().put("code", "CS/DENTRY_NOT_FOUND"));
        });
    }

    private static JSONObject dentry(JSONObject file) throws JSONException {
        return new JSONObject().put("dentry_id", file.getString("dentry_id")).put("path", file.getString("path"))
                .put("name", file.getString("name")).put("scope", 1);
    }

    /** The value of one part of a multipart/form-data body (text content only). */
    private static String part(String body, String name) {
        int at = body.indexOf("name=\"" + name + "\"");
        if (at < 0) {
            return "";
        }
        int start = body.indexOf("\r\n\r\n", at) + 4;
        return body.substring(start, body.indexOf("\r\n--", start));
    }

    private static void keepHeaders(StandInServer srv, StandInServer.Call call) throws JSONException {
        List<JSONObject> kept = srv.stored(HEADERS);
        kept.clear();
        JSONObject headers = new JSONObject();
        for (Map.Entry<String, String> h : call.headers.entrySet()) {
            headers.put(h.getKey(), h.getValue());
        }
        kept.add(headers);
    }

    private static List<JSONObject> all(StandInServer srv) throws JSONException {
        List<JSONObject> items = new java.util.ArrayList<>();
        JSONArray seed = srv.seed(SEED).getJSONArray("items");
        for (int i = 0; i < seed.length(); i++) {
            items.add(seed.getJSONObject(i));
        }
        items.addAll(srv.stored(ITEMS));
        return items;
    }

    private static JSONObject find(StandInServer srv, String id) throws JSONException {
        for (JSONObject item : all(srv)) {
            if (String.valueOf(item.opt("id")).equals(id)) {
                return item;
            }
        }
        return null;
    }
}
