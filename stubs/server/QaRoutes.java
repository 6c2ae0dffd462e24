/*
 * Stand-in server routes of the Q&A jobs (com.nd.android.bk.qa QaApi on BaseConfig.javaHost):
 * question lists per course, catalog and user, counts, title search, one question, posting,
 * deleting, likes and the upload session. Seed data: seed-qa.json ("qa_questions"; the signed-in
 * user's questions are those of their user_id). Posted questions join the lists as the signed-in user's.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class QaRoutes {

    private QaRoutes() {
    }

    public static void register(StandInServer s) {
        s.route("GET", "/v1/users/questions", (call, srv) -> {
            long me = HomeRoutes.userId(srv, call);
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject q : questions(srv)) {
                if (q.optLong("user_id") == me) mine.add(q);
            }
            return StandInServer.Reply.json(page(mine, call));
        });
        s.route("GET", "/v1/courses/{course_id}/evaluates", (call, srv) -> {
            // without interact_type the lesson module asks for the course's evaluations
            if (!call.query.containsKey("interact_type")) return LessonDetailRoutes.list(call, srv);
            int course = Integer.parseInt(call.params.get("course_id"));
            int catalog = Integer.parseInt(call.query.getOrDefault("catalog_id", "0"));
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject q : questions(srv)) {
                if ((course == 0 || q.optInt("course_id") == course) && (catalog == 0 || q.optInt("catalog_id") == catalog)) {
                    found.add(q);
                }
            }
            return StandInServer.Reply.json(page(found, call));
        });
        s.route("GET", "/v1/courses/{course_id}/totalevaluate", (call, srv) -> {
            if (!call.query.containsKey("interact_type")) return LessonDetailRoutes.total(call, srv);
            int course = Integer.parseInt(call.params.get("course_id"));
            long me = HomeRoutes.userId(srv, call);
            int total = 0, replied = 0;
            // course 0 is the count of "my questions": the signed-in user's own, as /v1/users/questions lists them
            for (JSONObject q : questions(srv)) {
                if (course == 0 ? q.optLong("user_id") == me : q.optInt("course_id") == course) {
                    total++;
                    if (q.optBoolean("has_explain")) replied++;
                }
            }
            return StandInServer.Reply.json(new JSONObject().put("id", course).put("total_question_num", total)
                    .put("replyed_question_num", replied));
        });
        s.route("GET", "/v1/questions", (call, srv) -> {
            int course = Integer.parseInt(call.query.getOrDefault("course_id", "0"));
            String title = call.query.getOrDefault("title", "");
            JSONArray found = new JSONArray();
            for (JSONObject q : questions(srv)) {
                if ((course == 0 || q.optInt("course_id") == course) && q.optString("title").contains(title)) {
                    found.put(new JSONObject().put("id", q.getInt("id")).put("title", q.optString("title"))
                            .put("has_explain", q.optBoolean("has_explain"))
                            .put("reply_user_nick_name", q.optString("reply_user_nick_name")));
                }
            }
            return StandInServer.Reply.json(found);
        });
        s.route("GET", "/v1/evaluates/{id}", (call, srv) -> {
            JSONObject q = find(srv, call.params.get("id"));
            return q == null ? notFound() : StandInServer.Reply.json(q);
        });
        s.route("POST", "/v1/questions", (call, srv) -> {
            JSONObject body = call.json();
            List<JSONObject> all = questions(srv);
            int id = 600 + all.size();
            JSONObject q = new JSONObject().put("id", id).put("course_id", body.optInt("course_id"))
                    .put("catalog_id", body.optInt("catalog_id")).put("title", body.optString("title"))
                    .put("content", body.optString("content"))
                    .put("user_id", HomeRoutes.userId(srv, call))
                    .put("has_explain", false).put("like_count", 0).put("current_user_like", false);
            all.add(0, q);
            return StandInServer.Reply.json(201, q);
        });
        s.route("DELETE", "/v1/questions/{id}", (call, srv) -> {
            JSONObject q = find(srv, call.params.get("id"));
            if (q == null) return notFound();
            questions(srv).remove(q);
            return new StandInServer.Reply(204, "application/json", new byte[0]);
        });
        s.route("POST", "/v1/questions/{id}/actions/like", (call, srv) -> like(srv, call.params.get("id"), true));
        s.route("DELETE", "/v1/questions/{id}/actions/cancellike", (call, srv) -> like(srv, call.params.get("id"), false));
        s.route("GET", "/v1/upload/session", (call, srv) ->
                StandInServer.Reply.json(new JSONObject().put("session", UUID.randomUUID().toString())));
    }

    /** The live question list: the seed's, copied once into the store, plus what was posted. */
    private static synchronized List<JSONObject> questions(StandInServer srv) throws Exception {
        List<JSONObject> all = srv.stored("qa_questions");
        if (all.isEmpty() && srv.stored("qa_seeded").isEmpty()) {
            JSONArray seed = srv.seed("seed-qa.json").getJSONArray("qa_questions");
            for (int i = 0; i < seed.length(); i++) {
                all.add(new JSONObject(seed.getJSONObject(i).toString()));
            }
            srv.stored("qa_seeded").add(new JSONObject());
        }
        return all;
    }

    private static JSONObject find(StandInServer srv, String id) throws Exception {
        for (JSONObject q : questions(srv)) {
            if (String.valueOf(q.optInt("id")).equals(id)) return q;
        }
        return null;
    }

    private static JSONObject page(List<JSONObject> items, StandInServer.Call call) throws Exception {
        int no = Integer.parseInt(call.query.getOrDefault("page_no", "1"));
        int size = Integer.parseInt(call.query.getOrDefault("page_size", "20"));
        JSONArray page = new JSONArray();
        for (int i = (no - 1) * size; i < Math.min(items.size(), no * size); i++) {
            page.put(items.get(i));
        }
        return new JSONObject().put("count", items.size()).put("items", page);
    }

    private static StandInServer.Reply like(StandInServer srv, String id, boolean like) throws Exception {
        JSONObject q = find(srv, id);
        if (q == null) return notFound();
        if (q.optBoolean("current_user_like") != like) {
            q.put("current_user_like", like).put("like_count", q.optInt("like_count") + (like ? 1 : -1));
        }
        return new StandInServer.Reply(204, "application/json", new byte[0]);
    }

    private static StandInServer.Reply notFound() throws Exception {
        return StandInServer.Reply.json(404, new JSONObject().put("code", "NOT_FOUND").put("message", "no question"));
    }
}
