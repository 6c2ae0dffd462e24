/*
 * Stand-in for the app's own API server (EduApi), the start after sign-in: the user's
 * join status of courses (POST /course/hasjoined), joining courses (GET /course/join, kept in the
 * store "course_joins" with the bearer token's account) and the user's answers to the dimension survey (POST /user/savedimension,
 * kept in the store "user_dimensions" with the bearer token's account; the personal info answers
 * that user's as its user_dimensions) and the
 * site map's groups of specials (GET /home/sitemap, from seed-sitemap.json).
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public final class StartRoutes {

    public static final String JOINS = "course_joins";
    public static final String DIMENSIONS = "user_dimensions";

    private StartRoutes() {
    }

    public static void register(StandInServer s) {
        s.route("GET", "/home/sitemap", (call, srv) -> StandInServer.Reply.json(srv.seed("seed-sitemap.json").getJSONArray("sitemap")));
        s.route("POST", "/course/hasjoined", (call, srv) -> {
            JSONArray ids = call.json().optJSONArray("courseIds");
            JSONArray found = new JSONArray();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                // 1: joined; 0: not joined
                found.put(new JSONObject().put("CourseId", ids.getInt(i)).put("JoinStatus", joined(srv, call, ids.getInt(i)) ? 1 : 0));
            }
            return ok(found);
        });
        s.route("GET", "/course/join", (call, srv) -> {
            JSONArray found = new JSONArray();
            for (String id : call.query.getOrDefault("courseIds", "").split(",")) {
                if (!id.isEmpty()) {
                    if (!joined(srv, call, Integer.parseInt(id))) {
                        srv.stored(JOINS).add(new JSONObject().put("courseId", Integer.parseInt(id)).put("user_id", HomeRoutes.userId(srv, call)));
                    }
                    found.put(new JSONObject().put("CourseId", Integer.parseInt(id)).put("JoinStatus", 1));
                }
            }
            return ok(found);
        });
        s.route("POST", "/user/savedimension", (call, srv) -> {
            JSONArray posted = new JSONArray(call.body);
            long userId = HomeRoutes.userId(srv, call);
            List<JSONObject> saved = srv.stored(DIMENSIONS);
            synchronized (saved) {
                for (int i = 0; i < posted.length(); i++) {
                    JSONObject d = posted.getJSONObject(i).put("user_id", userId);
                    saved.removeIf(o -> o.optLong("user_id") == userId && o.optInt("dimension_id") == d.optInt("dimension_id"));
                    saved.add(d);
                }
            }
            // the app reads no answer (Void): JSON null
            return StandInServer.Reply.json(JSONObject.NULL);
        });
    }

    /** The personal info with the user's saved survey answers as its user_dimensions. */
    static JSONObject withUserDimensions(JSONObject info, long userId, StandInServer srv) throws JSONException {
        JSONObject out = new JSONObject(info.toString());
        JSONArray mine = new JSONArray();
        JSONArray dimensions = info.optJSONArray("dimensions");
        synchronized (srv.stored(DIMENSIONS)) {
            for (JSONObject saved : srv.stored(DIMENSIONS)) {
                if (saved.optLong("user_id") != userId) {
                    continue;
                }
                mine.put(new JSONObject().put("dimension_id", saved.getInt("dimension_id"))
                        .put("dimension_value", saved.getString("dimension_value"))
                        .put("dimension_desc", optionNames(dimensions, saved)));
            }
        }
        return out.put("user_dimensions", mine);
    }

    private static String optionNames(JSONArray dimensions, JSONObject saved) throws JSONException {
        StringBuilder names = new StringBuilder();
        String values = "," + saved.getString("dimension_value") + ",";
        for (int i = 0; dimensions != null && i < dimensions.length(); i++) {
            JSONObject d = dimensions.getJSONObject(i);
            if (d.getInt("dimension_id") != saved.getInt("dimension_id")) {
                continue;
            }
            JSONArray options = d.getJSONArray("options");
            for (int j = 0; j < options.length(); j++) {
                if (values.contains("," + options.getJSONObject(j).getString("option_value") + ",")) {
                    names.append(names.length() == 0 ? "" : ",").append(options.getJSONObject(j).getString("option_name"));
                }
            }
        }
        return names.toString();
    }

    private static boolean joined(StandInServer srv, StandInServer.Call call, int courseId) throws Exception {
        synchronized (srv.stored(JOINS)) {
            for (JSONObject o : srv.stored(JOINS)) {
                if (o.optInt("courseId") == courseId && o.optLong("user_id") == HomeRoutes.userId(srv, call)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static StandInServer.Reply ok(Object data) throws JSONException {
        return StandInServer.Reply.json(new JSONObject().put("Code", 0).put("Data", data));
    }
}
