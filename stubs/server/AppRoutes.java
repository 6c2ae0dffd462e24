/*
 * Stand-in for the app's own API server (EduApi): exam packages (specials) with their
 * courses and modules, the course list, online params (the course share link course_h5_url is a page
 * of this stand-in: LessonRoutes' /web/course/{course_id}) and the user's messages, from seed-app.json.
 * Answers use the server's envelope {"Code": 0, "Data": ..., "Message": null}; an unknown special
 * answers Code 1 with a message. Messages reported read are kept in the store "app_read_messages" with
 * the signed-in user (from the token); the list marks them read for that user, and leaves them out
 * when asked for the unread ones (readStatus=1).
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppRoutes {

    static final String SEED = "seed-app.json";
    public static final String READ_MESSAGES = "app_read_messages";

    private AppRoutes() {
    }

    public static void register(StandInServer s) {
        s.route("GET", "/course/list", (call, srv) -> {
            JSONArray found = new JSONArray();
            String ids = "," + call.query.getOrDefault("courseIds", "") + ",";
            JSONArray courses = srv.seed(SEED).getJSONArray("courses");
            JSONObject special = find(srv.seed(SEED).getJSONArray("specials"), call.query.get("courseIds"));
            for (int i = 0; i < courses.length(); i++) {
                JSONObject c = courses.getJSONObject(i);
                // the app asks by course ids, or by the id of its special (the product's special id)
                if (ids.contains("," + c.getInt("Id") + ",") || (special != null && contains(special.getJSONArray("Courses"), c.getInt("Id")))) {
                    found.put(c);
                }
            }
            return ok(found);
        });
        s.route("GET", "/special/get", (call, srv) -> {
            JSONObject special = find(srv.seed(SEED).getJSONArray("specials"), call.query.get("specialId"));
            if (special == null) {
                return StandInServer.Reply.json(new JSONObject().put("Code", 1).put("Message", "专题不存在"));
            }
            JSONObject data = new JSONObject(special.toString());
            JSONArray courses = new JSONArray();
            JSONArray all = srv.seed(SEED).getJSONArray("courses");
            for (int i = 0; i < all.length(); i++) {
                if (contains(special.getJSONArray("Courses"), all.getJSONObject(i).getInt("Id"))) {
                    courses.put(all.getJSONObject(i));
                }
            }
            return ok(data.put("Courses", courses));
        });
        s.route("GET", "/special/list", (call, srv) -> {
            JSONArray specials = srv.seed(SEED).getJSONArray("specials");
            return ok(new JSONObject().put("Specials", specials).put("TotalCount", specials.length()));
        });
        s.route("GET", "/onlineparam/list", (call, srv) -> {
            JSONArray params = new JSONArray(srv.seed(SEED).getJSONArray("onlineParams").toString());
            for (int i = 0; i < params.length(); i++) {
                if (params.getJSONObject(i).getString("ParamValue").startsWith("/")) {
                    // a page of this stand-in (the course page of course_h5_url), as an http link
                    params.getJSONObject(i).put("ParamValue", srv.url() + params.getJSONObject(i).getString("ParamValue"));
                }
            }
            return ok(new JSONObject().put("Items", params));
        });
        s.route("GET", "/message/list", (call, srv) -> {
            JSONArray messages = srv.seed(SEED).getJSONArray("messages");
            JSONArray items = new JSONArray();
            long userId = HomeRoutes.userId(srv, call);
            // readStatus=1 asks for the unread ones only (the home's unread count); 0 for all
            boolean unreadOnly = "1".equals(call.query.get("readStatus"));
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = new JSONObject(messages.getJSONObject(i).toString());
                if (isRead(srv, userId, m.getInt("Id"))) {
                    if (unreadOnly) {
                        continue;
                    }
                    m.put("ReadStatus", 1);
                }
                items.put(m);
            }
            return ok(new JSONObject().put("Items", items).put("TotalCount", items.length()));
        });
        s.route("GET", "/message/read", (call, srv) -> {
            srv.stored(READ_MESSAGES).add(new JSONObject().put("msgId", Integer.parseInt(call.query.get("msgId")))
                    .put("user_id", HomeRoutes.userId(srv, call)));
            return ok(true);
        });
    }

    private static boolean isRead(StandInServer srv, long userId, int id) throws JSONException {
        for (JSONObject o : srv.stored(READ_MESSAGES)) {
            if (o.getInt("msgId") == id && o.getLong("user_id") == userId) {
                return true;
            }
        }
        return false;
    }

    private static StandInServer.Reply ok(Object data) throws JSONException {
        return StandInServer.Reply.json(new JSONObject().put("Code", 0).put("Data", data));
    }

    private static JSONObject find(JSONArray items, String id) throws JSONException {
        for (int i = 0; id != null && i < items.length(); i++) {
            if (String.valueOf(items.getJSONObject(i).getInt("Id")).equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean contains(JSONArray ids, int id) throws JSONException {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getInt(i) == id) {
                return true;
            }
        }
        return false;
    }
}
