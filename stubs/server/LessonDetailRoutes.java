/*
 * Stand-in server routes of the course detail's own jobs (com.nd.android.lesson ApiService on
 * BaseConfig.javaHost "/v1"): course evaluations (the list, the total, the user's own, writing,
 * adding to and deleting one, marking its reply read), the courses of a course package and the packages a course is in,
 * and the buyer's shipping addresses. Seed data: seed-lesson-detail.json (also course 304, a free course that
 * is still closed, and its catalog, which LessonRoutes answers). Written evaluations are kept
 * ("course_evaluates") and show in later reads.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class LessonDetailRoutes {

    static final String SEED = "seed-lesson-detail.json";

    private LessonDetailRoutes() {
    }

    public static void register(StandInServer s) {
        s.route("GET", "/v1/courses/{course_id}/evaluates/findbyuser", (call, srv) -> {
            long user = Long.parseLong(call.query.getOrDefault("user_id", "0"));
            for (JSONObject e : evaluates(srv, Integer.parseInt(call.params.get("course_id")))) {
                if (e.optLong("user_id") == user) return StandInServer.Reply.json(e);
            }
            return StandInServer.Reply.json(JSONObject.NULL);
        });
        s.route("POST", "/v1/evaluates", (call, srv) -> {
            JSONObject body = call.json();
            List<JSONObject> all = all(srv);
            JSONObject e = new JSONObject().put("id", 900 + all.size()).put("user_id", body.optLong("user_id"))
                    .put("course_id", body.optInt("course_id")).put("content", body.optString("content"))
                    .put("score", body.optInt("score")).put("visible", 1).put("nick_name", "张三")
                    .put("has_explain", false).put("has_addition", false)
                    .put("create_time", now()).put("update_time", now());
            all.add(0, e);
            return StandInServer.Reply.json(201, e);
        });
        s.route("PUT", "/v1/evaluates/{evaluate_id}", (call, srv) -> {
            JSONObject e = find(srv, call.params.get("evaluate_id"));
            if (e == null) return notFound();
            e.put("additional_content", call.json().optString("additional_content")).put("has_addition", true)
                    .put("update_time", now());
            return StandInServer.Reply.json(e);
        });
        s.route("PUT", "/v1/evaluates/{evaluate_id}/actions/read_explain", (call, srv) -> {
            JSONObject e = find(srv, call.params.get("evaluate_id"));
            if (e == null) return notFound();
            e.put("explain_read_status", 1);
            return new StandInServer.Reply(204, "application/json", new byte[0]);
        });
        s.route("DELETE", "/v1/evaluates/{evaluate_id}", (call, srv) -> {
            JSONObject e = find(srv, call.params.get("evaluate_id"));
            if (e == null) return notFound();
            all(srv).remove(e);
            return new StandInServer.Reply(204, "application/json", new byte[0]);
        });
        s.route("GET", "/v1/coursepackages/{package_id}/elements", (call, srv) -> {
            JSONObject pack = srv.seed(SEED).getJSONObject("course_packages").optJSONObject(call.params.get("package_id"));
            return pack == null ? notFound() : StandInServer.Reply.json(pack.getJSONArray("elements"));
        });
        // Declared POST with its inputs in the query: the elements of the package the course is in
        // (the given package, or else the first that holds it), the course marked current.
        s.route("POST", "/v1/coursepackages/actions/get_related_element", (call, srv) -> {
            String id = call.query.getOrDefault("element_id", "");
            JSONObject packages = srv.seed(SEED).getJSONObject("course_packages");
            JSONArray related = new JSONArray();
            for (java.util.Iterator<String> keys = packages.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONArray elements = packages.getJSONObject(key).getJSONArray("elements");
                String wanted = call.query.getOrDefault("context_package_id", "0");
                boolean holds = false;
                for (int i = 0; i < elements.length(); i++) {
                    holds |= String.valueOf(elements.getJSONObject(i).optLong("business_id")).equals(id);
                }
                if (!(wanted.equals(key) || ("0".equals(wanted) && holds)) || related.length() > 0) continue;
                for (int i = 0; i < elements.length(); i++) {
                    JSONObject c = elements.getJSONObject(i);
                    related.put(new JSONObject().put("element_id", String.valueOf(c.optLong("business_id")))
                            .put("element_type", c.optInt("business_type")).put("alias", c.optString("alias"))
                            .put("is_current_course", String.valueOf(c.optLong("business_id")).equals(id)));
                }
            }
            return StandInServer.Reply.json(related);
        });
        s.route("GET", "/v1/userpayaddresses", (call, srv) -> {
            JSONArray items = srv.seed(SEED).getJSONArray("pay_addresses");
            return StandInServer.Reply.json(new JSONObject().put("items", items).put("count", items.length()));
        });
    }

    /** A course's evaluations (seed and written), newest first, as the detail's list and total read them. */
    static StandInServer.Reply list(StandInServer.Call call, StandInServer srv) throws Exception {
        List<JSONObject> items = evaluates(srv, Integer.parseInt(call.params.get("course_id")));
        int size = Integer.parseInt(call.query.getOrDefault("page_size", "20"));
        int no = Integer.parseInt(call.query.getOrDefault("page_no", "1"));
        JSONArray page = new JSONArray();
        for (int i = Math.max(0, (no - 1) * size); i < items.size() && page.length() < size; i++) {
            page.put(items.get(i));
        }
        return StandInServer.Reply.json(new JSONObject().put("items", page).put("count", items.size()));
    }

    static StandInServer.Reply total(StandInServer.Call call, StandInServer srv) throws Exception {
        int course = Integer.parseInt(call.params.get("course_id"));
        List<JSONObject> items = evaluates(srv, course);
        double sum = 0;
        for (JSONObject e : items) sum += e.optInt("score");
        return StandInServer.Reply.json(new JSONObject().put("id", course).put("evaluate_count", items.size())
                .put("avg_evaluate_score", items.isEmpty() ? 0 : sum / items.size()));
    }

    private static List<JSONObject> evaluates(StandInServer srv, int course) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject e : all(srv)) {
            if (e.optInt("course_id") == course) found.add(e);
        }
        return found;
    }

    /** The live evaluations: the seed's, copied once into the store, plus what was written. */
    private static synchronized List<JSONObject> all(StandInServer srv) throws Exception {
        List<JSONObject> all = srv.stored("course_evaluates");
        if (srv.stored("course_evaluates_seeded").isEmpty()) {
            JSONArray seed = srv.seed(SEED).getJSONArray("course_evaluates");
            for (int i = 0; i < seed.length(); i++) {
                all.add(new JSONObject(seed.getJSONObject(i).toString()));
            }
            srv.stored("course_evaluates_seeded").add(new JSONObject());
        }
        return all;
    }

    private static JSONObject find(StandInServer srv, String id) throws Exception {
        for (JSONObject e : all(srv)) {
            if (String.valueOf(e.optInt("id")).equals(id)) return e;
        }
        return null;
    }

    private static String now() {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8"));
        return f.format(new java.util.Date());
    }

    private static StandInServer.Reply notFound() throws Exception {
        return StandInServer.Reply.json(404, new JSONObject().put("code", "NOT_FOUND").put("message", "not found"));
    }
}
