/*
 * Stand-in server routes of the exercise module's question tools (ExerciseApi): the signed-in user's favourites saved and
 * removed (mark/savebatch, mark/remove; over the seed's in MyQuestionsRoutes.favourites), notes (the
 * signed-in user's own, saved by note/save, and other users' from seed-practice.json, timed from now; likes by note/digg: a user's tap likes or takes their like back, Result 3),
 * error reports (feedback/saveerrorquestion), the smart practice report (serial/statlist, from the
 * answers posted to serial/savebatch), the serial each question was answered in last
 * (serial/lastserialid) and a wrong question's state (errorQuestion/iWill).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PracticeRoutes {

    private static final String SEED = "seed-practice.json";

    private PracticeRoutes() {
    }

    /** The favourite state of each question: the last mark the signed-in user saved or removed (-1). */
    static Map<Integer, Integer> marks(StandInServer srv, StandInServer.Call call, String courseId) throws Exception {
        Map<Integer, Integer> marks = new LinkedHashMap<>();
        for (JSONObject mark : srv.stored("marks")) {
            if (mark.optString("courseId").equals(courseId) && mark.optLong("UserId") == HomeRoutes.userId(srv, call)) {
                marks.put(mark.optInt("QuestionId"), mark.optInt("Result"));
            }
        }
        return marks;
    }

    /** The user's notes of a question (the last save counts), then other users' notes from the seed. */
    private static JSONArray notes(StandInServer srv, StandInServer.Call call, String courseId, String questionId, boolean mine) throws Exception {
        JSONArray out = new JSONArray();
        if (mine) {
            JSONObject last = null;
            for (JSONObject note : srv.stored("notes")) {
                if (note.optString("courseId").equals(courseId) && note.optString("QuestionId").equals(questionId)
                        && note.optLong("UserId") == HomeRoutes.userId(srv, call)) {
                    last = note;
                }
            }
            if (last != null) {
                out.put(last);
            }
            return out;
        }
        JSONArray others = srv.seed(SEED).getJSONArray("other_notes");
        for (int i = 0; i < others.length(); i++) {
            JSONObject note = new JSONObject(others.getJSONObject(i).toString()).put("QuestionId", Integer.parseInt(questionId));
            Set<Long> likers = new HashSet<>(); // each tap of a user likes, or takes their like back
            for (JSONObject digg : srv.stored("note_diggs")) {
                if (digg.optString("questionId").equals(questionId) && digg.optString("noteUserId").equals(note.optString("UserId"))
                        && !likers.remove(digg.optLong("UserId"))) {
                    likers.add(digg.optLong("UserId"));
                }
            }
            out.put(note.put("DigCount", note.getInt("DigCount") + likers.size()).put("HasUserDigg", likers.contains(HomeRoutes.userId(srv, call)))
                    .put("CreateTime", "/Date(" + (System.currentTimeMillis() + note.getLong("created_in_hours") * 3600_000L) + "+0800)/"));
        }
        return out;
    }

    public static void register(StandInServer s) {
        s.route("POST", "/v3/{courseId}/mark/savebatch", (call, srv) -> {
            JSONArray list = new JSONArray(call.body);
            for (int i = 0; i < list.length(); i++) {
                srv.stored("marks").add(new JSONObject(list.getJSONObject(i).toString()).put("courseId", call.params.get("courseId")).put("UserId", HomeRoutes.userId(srv, call)));
            }
            return ExerciseRoutes.ok(new JSONObject().put("Result", 1));
        });
        s.route("GET", "/v3/{courseId}/mark/remove", (call, srv) -> {
            srv.stored("marks").add(new JSONObject().put("courseId", call.params.get("courseId")).put("UserId", HomeRoutes.userId(srv, call))
                    .put("QuestionId", Integer.parseInt(call.query.get("questionIds"))).put("Result", -1));
            return ExerciseRoutes.ok(new JSONObject().put("Result", 1));
        });

        s.route("GET", "/v3/{courseId}/note/list", (call, srv) ->
                ExerciseRoutes.ok(notes(srv, call, call.params.get("courseId"), call.query.get("questionId"), true)));
        s.route("GET", "/v1/{courseId}/note/other/list", (call, srv) ->
                ExerciseRoutes.ok(notes(srv, call, call.params.get("courseId"), call.query.get("questionId"), false)));
        s.route("GET", "/v3/{courseId}/note/GetOtherNotePagingList", (call, srv) -> {
            JSONArray all = notes(srv, call, call.params.get("courseId"), call.query.get("questionId"), false);
            int index = Integer.parseInt(call.query.getOrDefault("pageIndex", "0"));
            int size = Integer.parseInt(call.query.getOrDefault("pageSize", "20"));
            JSONArray page = new JSONArray();
            for (int i = index * size; i < Math.min(all.length(), (index + 1) * size); i++) {
                page.put(all.get(i));
            }
            return ExerciseRoutes.ok(new JSONObject().put("NoteList", page).put("TotalCount", all.length()));
        });
        s.route("POST", "/v3/{courseId}/note/save", (call, srv) -> {
            JSONObject body = call.json();
            List<JSONObject> saved = srv.stored("notes");
            JSONObject info = MineRoutes.personalInfo(srv, call);
            saved.add(new JSONObject().put("courseId", call.params.get("courseId")).put("NoteId", saved.size() + 1)
                    .put("QuestionId", body.getInt("questionId")).put("Content", body.optString("content"))
                    .put("UserId", HomeRoutes.userId(srv, call)).put("NickName", info == null ? "" : info.optString("nick_name")).put("SmallAvartar", "")
                    .put("CreateTime", "/Date(" + System.currentTimeMillis() + "+0800)/").put("DigCount", 0).put("HasUserDigg", false));
            return ExerciseRoutes.ok(new JSONObject().put("Result", 1));
        });
        s.route("GET", "/v3/{courseId}/note/digg", (call, srv) -> {
            srv.stored("note_diggs").add(new JSONObject(call.query).put("UserId", HomeRoutes.userId(srv, call)));
            return ExerciseRoutes.ok(new JSONObject().put("Result", 3)); // 3: the like (or its taking back) done
        });

        s.route("GET", "/v3/{courseId}/feedback/saveerrorquestion", (call, srv) -> {
            srv.stored("error_reports").add(new JSONObject(call.query).put("courseId", call.params.get("courseId")));
            return ExerciseRoutes.ok(JSONObject.NULL);
        });
        s.route("GET", "/v3/errorQuestion/iWill", (call, srv) -> {
            srv.stored("error_question_states").add(new JSONObject(call.query));
            return ExerciseRoutes.ok(new JSONObject().put("Result", true));
        });

        // Smart practice report: the last answer to each question of the serial, checked against the seed.
        s.route("GET", "/v3/{courseId}/serial/statlist", (call, srv) -> {
            Map<Integer, JSONObject> answers = ExerciseRoutes.serialAnswers(srv, call, call.query.get("serialId"));
            int right = 0;
            int cost = 0;
            for (JSONObject a : answers.values()) {
                right += ExerciseRoutes.isRightAnswer(srv, a.getInt("questionId"), a.optJSONArray("answers")) ? 1 : 0;
                cost += a.optInt("costSeconds");
            }
            int done = answers.size();
            int rate = done == 0 ? 0 : right * 100 / done;
            return ExerciseRoutes.ok(new JSONObject().put("DoneCount", done).put("SubDoneCount", done)
                    .put("CorrectCount", right).put("SubCorrectCount", right).put("TotalCount", done)
                    .put("CorrectRate", rate).put("CostSeconds", cost)
                    .put("Catalogs", new JSONArray().put(new JSONObject().put("ID", 11).put("Title", "第一章 总论")
                            .put("TotalCount", done).put("AnswerRightCount", right).put("CorrectRate", rate))));
        });
        // The serial in which each asked question was answered last (serial/save, serial/savebatch).
        s.route("GET", "/v3/{courseId}/serial/lastserialid", (call, srv) -> {
            Map<Integer, JSONObject> last = ExerciseRoutes.serialAnswers(srv, call, null);
            JSONArray out = new JSONArray();
            for (int id : ExerciseRoutes.asked(call)) {
                if (last.containsKey(id)) out.put(new JSONObject().put("QuestionId", id).put("SerialId", last.get(id).getString("serialId")).put("Type", 0));
            }
            return ExerciseRoutes.ok(out);
        });
    }
}
