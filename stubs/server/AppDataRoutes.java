/*
 * Stand-in for the app's own API server, the data layer's endpoints: daily races (range
 * list with races timed from now, finished list, the user's races; each counts the questions the
 * race has in ExerciseRoutes' seed and those its ranks hold; the user's honor is that of their sittings
 * there), the signed-in user's study history, the home page's
 * refresh questions of the course asked (its seeded user's answers; another user has answered none; with those the
 * signed-in user answered in each knowledge point's brush serials)
 * and the signed-in user's study progress in it (the last they saved, /v3/user/saveprocess, kept in the store
 * "refresh_processes", else the seed's of its UserId; none for another), and the video cloud's video query, from seed-app-data.json. Answers use
 * the server's envelope {"Code": 0, "Data": ..., "Message": null}. Also the course service's answer
 * sheet recognition (plain JSON, as that service answers): an uploaded answer-sheet picture is kept
 * in the store "answer_sheet_pics" and gets a session, whose result is the seed's recognised sheet.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public final class AppDataRoutes {

    static final String SEED = "seed-app-data.json";

    private AppDataRoutes() {
    }

    public static final String ANSWER_SHEET_PICS = "answer_sheet_pics";
    static final String PROGRESSES = "refresh_processes";

    public static void register(StandInServer s) {
        s.route("POST", "/v1/useranswers/actions/uploadpaperanswerpic", (call, srv) -> {
            List<JSONObject> pics = srv.stored(ANSWER_SHEET_PICS);
            JSONObject pic = call.json().put("session_id", "ocr-" + (pics.size() + 1));
            pics.add(pic);
            return StandInServer.Reply.json(new JSONObject().put("session_id", pic.getString("session_id")));
        });
        s.route("GET", "/v1/useranswers/actions/paper_ocr_result", (call, srv) -> {
            for (JSONObject pic : srv.stored(ANSWER_SHEET_PICS)) {
                if (pic.getString("session_id").equals(call.query.get("session_id"))) {
                    return StandInServer.Reply.json(srv.seed(SEED).getJSONObject("ocr_result"));
                }
            }
            return StandInServer.Reply.json(404, new JSONObject().put("message", "no such session"));
        });
        s.route("GET", "/{courseId}/race/rangelist", (call, srv) -> ok(timed(counted(srv, call, forCourse(srv, "races", call)))));
        s.route("GET", "/{courseId}/race/finishlist", (call, srv) -> page(counted(srv, call, forCourse(srv, "finished_races", call)), call));
        s.route("GET", "/{courseId}/race/mylist", (call, srv) -> page(counted(srv, call, forCourse(srv, "my_races", call)), call));
        s.route("GET", "/{courseId}/race/honor", (call, srv) -> ok(ExerciseRoutes.raceHonor(srv, call, call.params.get("courseId"))));
        s.route("GET", "/{courseId}/question/history", (call, srv) -> {
            JSONArray all = forCourse(srv, "history", call);
            int pageIndex = Integer.parseInt(call.query.getOrDefault("pageIndex", "0"));
            int pageSize = Integer.parseInt(call.query.getOrDefault("pageSize", "20"));
            JSONArray items = new JSONArray();
            for (int i = pageIndex * pageSize; i < all.length() && i < (pageIndex + 1) * pageSize; i++) {
                items.put(all.get(i));
            }
            return ok(new JSONObject().put("Items", items).put("TotalCount", all.length()));
        });
        s.route("GET", "/graspQuestion/getSpread", (call, srv) -> {
            JSONObject spread = new JSONObject(srv.seed(SEED).getJSONObject("refresh_question").getJSONObject(call.query.get("courseId")).toString());
            if (spread.getLong("UserId") != HomeRoutes.userId(srv, call)) {
                unanswered(spread.put("PredictScore", 0).put("CorrectRate", 0).put("MasterRate", 0).getJSONObject("AnswerSpreadData"));
            }
            // on top: the questions the user answered in each point's brush serials (serial/build), the last answer to each
            java.util.Map<Integer, java.util.Map<Integer, JSONObject>> byPoint = new java.util.HashMap<>();
            for (JSONObject serial : srv.stored("serials")) {
                if (serial.optLong("UserId") == HomeRoutes.userId(srv, call)) byPoint.computeIfAbsent(serial.optInt("catalogId"), c -> new java.util.HashMap<>()).putAll(ExerciseRoutes.serialAnswers(srv, call, serial.getString("serialId")));
            }
            JSONObject root = spread.getJSONObject("AnswerSpreadData");
            for (int i = 0; i < root.getJSONArray("Children").length(); i++) {
                JSONObject point = root.getJSONArray("Children").getJSONObject(i);
                for (JSONObject a : byPoint.getOrDefault(point.getInt("CatalogId"), new java.util.HashMap<>()).values()) {
                    int right = ExerciseRoutes.isRightAnswer(srv, a.getInt("questionId"), a.optJSONArray("answers")) ? 1 : 0;
                    for (JSONObject node : new JSONObject[]{point, root}) node.put("AnswerCount", node.getInt("AnswerCount") + 1).put("AnswerRightCount", node.getInt("AnswerRightCount") + right);
                    spread.put("CorrectRate", root.getInt("AnswerRightCount") * 100 / root.getInt("AnswerCount")); // the header's 正确率 with them
                }
            }
            return ok(spread);
        });
        s.route("POST", "/v3/user/saveprocess", (call, srv) -> {
            srv.stored(PROGRESSES).add(named(srv, call.json().put("UserId", HomeRoutes.userId(srv, call))));
            return ok(true);
        });
        s.route("GET", "/v3/user/getprogress", (call, srv) -> {
            List<JSONObject> all = new java.util.ArrayList<>(srv.stored(PROGRESSES));
            all.add(0, srv.seed(SEED).getJSONObject("progress"));
            Object mine = JSONObject.NULL;
            for (JSONObject p : all) {
                if (p.getLong("UserId") == HomeRoutes.userId(srv, call) && String.valueOf(p.getInt("CourseId")).equals(call.query.get("courseId"))) mine = p;
            }
            // a race the user has handed in is theirs no more to enter: its status as race/userracestatus answers it (4)
            if (mine instanceof JSONObject && ExerciseRoutes.event(srv, call, "end", String.valueOf(((JSONObject) mine).optInt("RaceId"))) != null) {
                mine = new JSONObject(mine.toString()).put("RaceStatus", 4);
            }
            // so is a paper the user has handed in (paper/save with isCommit): 2, which 继续上次 hides as RefreshProcessInfo.getTitle reads it
            for (JSONObject post : new java.util.ArrayList<>(srv.stored("paper_answers"))) { // a copy, as of the progresses: a paper/save may come meanwhile
                if (mine instanceof JSONObject && post.optBoolean("isCommit") && post.optLong("UserId") == HomeRoutes.userId(srv, call)
                        && post.optInt("paperId") == ((JSONObject) mine).optInt("SimulateId")) mine = new JSONObject(mine.toString()).put("SimulateStatus", 2);
            }
            return ok(mine);
        });
        s.route("GET", "/v2/cloud/video/query", (call, srv) -> {
            JSONArray videos = srv.seed(SEED).getJSONArray("videos");
            for (int i = 0; i < videos.length(); i++) {
                if (videos.getJSONObject(i).getString("videoId").equals(call.query.get("videoCode"))) {
                    return ok(videos.getJSONObject(i));
                }
            }
            return StandInServer.Reply.json(new JSONObject().put("Code", 1).put("Message", "视频不存在"));
        });
    }

    /**
     * Copies of the races, each with the count of the questions it has (its QuestionIds in ExerciseRoutes' seed; one sub question each)
     * and of those who joined it (its ranks, for the signed-in user; none before it begins, Status 1).
     */
    private static JSONArray counted(StandInServer srv, StandInServer.Call call, JSONArray races) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < races.length(); i++) {
            int count = ExerciseRoutes.questionIds(srv, races.getJSONObject(i).getInt("Id")).length();
            out.put(new JSONObject(races.getJSONObject(i).toString()).put("QuestionCount", count).put("SubQuestionCount", count)
                    .put("JoinCount", races.getJSONObject(i).optInt("Status") == 1 ? 0
                            : ExerciseRoutes.raceRanks(srv, call, String.valueOf(races.getJSONObject(i).getInt("Id"))).length()));
        }
        return out;
    }

    /** Copies of the races, those with "begin_in_minutes" timed that many minutes from now for "duration" minutes. */
    static JSONArray timed(JSONArray races) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < races.length(); i++) {
            JSONObject race = new JSONObject(races.getJSONObject(i).toString());
            if (race.has("begin_in_minutes")) {
                long begin = System.currentTimeMillis() + race.getLong("begin_in_minutes") * 60_000L;
                race.put("BeginTime", "/Date(" + begin + "+0800)/").put("EndTime", "/Date(" + (begin + race.getLong("duration") * 60_000L) + "+0800)/");
            }
            out.put(race);
        }
        return out;
    }

    /** A saved progress with the path and name of its chapter (the course's knowledge point), its race's name and status and its paper's name, open (1; getprogress answers 2 once handed in), as getprogress answers. */
    private static JSONObject named(StandInServer srv, JSONObject saved) throws JSONException {
        JSONObject course = srv.seed(SEED).getJSONObject("refresh_question").optJSONObject(String.valueOf(saved.optInt("CourseId")));
        JSONObject chapter = item(course == null ? new JSONArray() : course.getJSONObject("AnswerSpreadData").getJSONArray("Children"), "CatalogId", saved.optInt("ChapterId"));
        JSONObject race = item(srv.seed(SEED).getJSONArray("races"), "Id", saved.optInt("RaceId"));
        JSONObject paper = item(srv.seed(ExerciseRoutes.SEED).getJSONArray("papers"), "Id", saved.optInt("SimulateId"));
        return saved.put("ChapterPath", String.valueOf(saved.optInt("ChapterId"))).put("ChapterName", chapter == null ? null : chapter.getString("Title"))
                .put("RaceName", race == null ? null : race.getString("Title")).put("RaceStatus", race == null ? 0 : race.getInt("Status"))
                .put("SimulateName", paper == null ? null : paper.getString("Title")).put("SimulateStatus", 1);
    }

    private static JSONObject item(JSONArray items, String key, int id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt(key) == id) return items.getJSONObject(i);
        }
        return null;
    }

    /** A knowledge point and those under it with no answers (another user's view of the seeded user's spread). */
    private static void unanswered(JSONObject point) throws JSONException {
        point.put("AnswerCount", 0).put("AnswerRightCount", 0);
        JSONArray children = point.optJSONArray("Children");
        for (int i = 0; children != null && i < children.length(); i++) {
            unanswered(children.getJSONObject(i));
        }
    }

    /** The seed list's items of the course in the path (items without "CourseId" belong to all) and the signed-in user (those with a "UserId" are that user's). */
    private static JSONArray forCourse(StandInServer srv, String list, StandInServer.Call call) throws Exception {
        JSONArray all = srv.seed(SEED).getJSONArray(list);
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if ((!o.has("CourseId") || String.valueOf(o.getInt("CourseId")).equals(call.params.get("courseId")))
                    && (!o.has("UserId") || o.getLong("UserId") == HomeRoutes.userId(srv, call))) {
                found.put(o);
            }
        }
        return found;
    }

    private static StandInServer.Reply page(JSONArray races, StandInServer.Call call) throws JSONException {
        int pageIndex = Integer.parseInt(call.query.getOrDefault("pageIndex", "0"));
        int pageSize = Integer.parseInt(call.query.getOrDefault("pageSize", "20"));
        JSONArray items = new JSONArray();
        for (int i = pageIndex * pageSize; i < races.length() && i < (pageIndex + 1) * pageSize; i++) {
            items.put(races.get(i));
        }
        return ok(new JSONObject().put("Races", items).put("TotalCount", races.length()));
    }

    private static StandInServer.Reply ok(Object data) throws JSONException {
        return StandInServer.Reply.json(new JSONObject().put("Code", 0).put("Data", data));
    }
}
