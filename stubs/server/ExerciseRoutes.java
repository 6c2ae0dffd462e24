/*
 * Stand-in server routes of the exercise module (com.up91.android.exercise, ExerciseApi): server
 * time, daily races (timed from now; status, start, question list, answers, end, statistics, ranks with avatars), papers
 * (detail, answers, statistics, ranks), serial answers and questions, brush serials (serial/build).
 * Answers the app posts are kept (race_answers, paper_answers, serial_answers, race_events) and
 * counted into the results.
 * Also the lesson service's mock exam lists that the exercise module's mock exam screens read
 * (/v1/courses/{id}/simulate_exams, user_simulate_exams: those the signed-in user sat), an exam's detail (enrolled: the
 * signed-in user's enrolments, those of the seed's user_simulates and those posted; each posted counted on the seed's
 * enrolment_count), enrolment and entry; the user's status in each (race/userracestatus, a mock that is no race: waiting once enrolled).
 * Seed data: seed-exercise.json.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ExerciseRoutes {

    static final String SEED = "seed-exercise.json";

    private ExerciseRoutes() {
    }

    /** The BaseEntry envelope the exercise API answers in. */
    static StandInServer.Reply ok(Object data) throws org.json.JSONException {
        return StandInServer.Reply.json(new JSONObject().put("Code", 0).put("Message", JSONObject.NULL).put("Data", data));
    }

    static StandInServer.Reply fail(String message) throws org.json.JSONException {
        return StandInServer.Reply.json(new JSONObject().put("Code", 1).put("Message", message).put("Data", JSONObject.NULL));
    }

    private static JSONObject byId(JSONArray items, String id) throws org.json.JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (String.valueOf(items.getJSONObject(i).getInt("Id")).equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** The correct answer of the (single) sub question of a seed question. */
    private static String correctAnswer(StandInServer srv, int questionId) throws org.json.JSONException {
        JSONObject q = byId(srv.seed(SEED).getJSONArray("questions"), String.valueOf(questionId));
        return q == null ? null : q.getJSONArray("SubQuestions").getJSONObject(0).optString("Answer");
    }

    static boolean isRightAnswer(StandInServer srv, int questionId, JSONArray given) throws org.json.JSONException {
        return given != null && given.length() > 0 && given.optString(0).equals(correctAnswer(srv, questionId));
    }

    /** The signed-in user's last answer posted (serial/save, serial/savebatch) to each question of a serial (null: of any), with its serialId. */
    static java.util.Map<Integer, JSONObject> serialAnswers(StandInServer srv, StandInServer.Call call, String serialId) throws Exception {
        java.util.Map<Integer, JSONObject> byQuestion = new java.util.LinkedHashMap<>();
        for (JSONObject post : srv.stored("serial_answers")) {
            JSONArray list = post.optJSONArray("userAnswers") == null ? new JSONArray().put(post) : post.getJSONArray("userAnswers");
            for (int i = 0; post.optLong("UserId") == HomeRoutes.userId(srv, call) && i < list.length(); i++) {
                JSONObject a = new JSONObject(list.getJSONObject(i).toString()).put("serialId", list.getJSONObject(i).optString("serialId", post.optString("serialId")));
                if (serialId == null || a.getString("serialId").equals(serialId)) byQuestion.put(a.getInt("questionId"), a);
            }
        }
        return byQuestion;
    }

    /** The question ids asked (Retrofit repeats questionIds). */
    static List<Integer> asked(StandInServer.Call call) {
        List<Integer> ids = new ArrayList<>();
        for (String pair : call.rawQuery == null ? new String[0] : call.rawQuery.split("&")) {
            if (pair.startsWith("questionIds=")) ids.add(Integer.parseInt(pair.substring(12)));
        }
        return ids;
    }

    /** A posted serial answer as the server answers it, checked against the seed. */
    private static JSONObject checked(StandInServer srv, JSONObject a) throws org.json.JSONException {
        boolean right = isRightAnswer(srv, a.getInt("questionId"), a.optJSONArray("answers"));
        return new JSONObject().put("QuestionId", a.getInt("questionId")).put("CostSeconds", a.optInt("costSeconds"))
                .put("Answers", new JSONArray().put(new JSONObject().put("Answer", a.optJSONArray("answers") == null
                        ? "" : a.getJSONArray("answers").optString(0)).put("Result", right ? 1 : 2).put("Score", right ? 1 : 0)));
    }

    private static boolean isRight(StandInServer srv, JSONObject answer) throws org.json.JSONException {
        JSONArray a = answer.optJSONArray("a");
        return a != null && a.length() > 0 && a.optString(0).equals(correctAnswer(srv, answer.getInt("q")));
    }

    /** The signed-in user's last answer to each question under one key (race or paper id): the seed's earlier sittings, then those posted. */
    private static java.util.Map<Integer, JSONObject> answers(StandInServer srv, StandInServer.Call call, String store, String key, String id) throws Exception {
        return answersByUser(srv, store, key, id).getOrDefault(HomeRoutes.userId(srv, call), new java.util.LinkedHashMap<>());
    }

    /** Each user's last answer to each question under one key (race or paper id), by user id: the seed's earlier sittings, then those posted. */
    private static java.util.Map<Long, java.util.Map<Integer, JSONObject>> answersByUser(StandInServer srv, String store, String key, String id) throws Exception {
        java.util.Map<Long, java.util.Map<Integer, JSONObject>> byUser = new java.util.LinkedHashMap<>();
        JSONArray seeded = srv.seed(SEED).optJSONArray(store);
        List<JSONObject> posts = new ArrayList<>();
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            posts.add(seeded.getJSONObject(i));
        }
        posts.addAll(srv.stored(store));
        for (JSONObject post : posts) {
            // an answer of no race is that of one of race_ranks' others (Ann, Bob), who are in every race's ranks
            if ((!post.has(key) || String.valueOf(post.opt(key)).equals(id)) && post.optJSONArray("userAnswers") != null) {
                java.util.Map<Integer, JSONObject> byQuestion = byUser.computeIfAbsent(post.optLong("UserId"), u -> new java.util.LinkedHashMap<>());
                JSONArray list = post.getJSONArray("userAnswers");
                for (int i = 0; i < list.length(); i++) {
                    byQuestion.put(list.getJSONObject(i).getInt("q"), list.getJSONObject(i));
                }
            }
        }
        return byUser;
    }

    private static JSONArray userAnswers(StandInServer srv, java.util.Collection<JSONObject> answers) throws org.json.JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject a : answers) {
            boolean right = isRight(srv, a);
            JSONArray given = a.optJSONArray("a") == null ? new JSONArray() : a.getJSONArray("a");
            out.put(new JSONObject().put("QuestionId", a.getInt("q")).put("CostSeconds", a.optInt("c"))
                    .put("Answers", new JSONArray().put(new JSONObject()
                            .put("Answer", given.length() > 0 ? given.optString(0) : "")
                            .put("Result", right ? 1 : 2).put("Score", right ? 1 : 0))));
        }
        return out;
    }

    public static void register(StandInServer s) {
        // The server's clock, in the form the race screens parse ("/Date(ms+0800)/").
        s.route("GET", "/v3/race/servertime", (call, srv) ->
                ok(new JSONObject().put("Now", "/Date(" + System.currentTimeMillis() + "+0800)/")));

        // Races: status and detail from the seed; start and end are recorded.
        s.route("GET", "/v3/{courseId}/race/userracestatus", (call, srv) -> {
            JSONObject race = byId(srv.seed(SEED).getJSONArray("races"), call.query.get("raceId"));
            boolean mock = false;
            JSONArray exams = srv.seed(SEED).getJSONArray("simulate_exams");
            for (int i = 0; i < exams.length(); i++) {
                mock |= String.valueOf(exams.getJSONObject(i).getInt("id")).equals(call.query.get("raceId"));
            }
            // a mock exam that is none of the races: the user waits for it (1) once enrolled, else has not started it (0)
            if (race == null && mock) race = new JSONObject().put("Status", enrolled(srv, call, Integer.parseInt(call.query.get("raceId"))) ? 1 : 0).put("SubQuestionCount", 0);
            if (race == null) return fail("race not found");
            int done = answers(srv, call, "race_answers", "raceId", call.query.get("raceId")).size();
            boolean ended = event(srv, call, "end", call.query.get("raceId")) != null;
            JSONObject start = event(srv, call, "start", call.query.get("raceId"));
            // a race the user handed in: one under way is handed in (4), whose row opens its result; a make-up is submitted (11), a mock
            // exam's sitting submitted (6), each showing its result
            // a race under way (2) is the user's sitting only once they started it; before that they wait to start it (1)
            int status = race.getInt("Status") == 2 && start == null ? 1 : race.getInt("Status");
            return ok(new JSONObject().put("Status", ended ? (mock ? 6 : start != null && start.getBoolean("MakeUp") ? 11 : 4) : status).put("SubDoneCount", done)
                    .put("SubQuestionCount", race.getInt("SubQuestionCount")).put("FormalStatTimeout", 0));
        });
        s.route("GET", "/v3/{courseId}/race/detail", (call, srv) -> {
            JSONObject race = byId(AppDataRoutes.timed(srv.seed(SEED).getJSONArray("races")), call.query.get("id"));
            return race == null ? fail("race not found") : ok(race.put("JoinCount", raceRanks(srv, call, call.query.get("id")).length()));
        });
        s.route("GET", "/v3/{courseId}/race/start", (call, srv) -> {
            JSONObject race = byId(AppDataRoutes.timed(srv.seed(SEED).getJSONArray("races")), call.query.get("raceId"));
            if (race == null) return fail("race not found");
            // the user's sitting; begun after the race's end, a make-up (补考)
            srv.stored("race_events").add(new JSONObject().put("event", "start").put("raceId", call.query.get("raceId")).put("UserId", HomeRoutes.userId(srv, call))
                    .put("MakeUp", Long.parseLong(race.getString("EndTime").replaceAll("/Date\\((\\d+).*", "$1")) < System.currentTimeMillis()).put("At", System.currentTimeMillis()));
            return ok(new JSONObject().put("Result", true));
        });
        s.route("GET", "/v3/{courseId}/race/end", (call, srv) -> {
            srv.stored("race_events").add(new JSONObject().put("event", "end").put("raceId", call.query.get("raceId")).put("UserId", HomeRoutes.userId(srv, call)).put("At", System.currentTimeMillis()));
            return ok(new JSONObject().put("Result", true));
        });
        s.route("GET", "/v3/{courseId}/race/questionlist", (call, srv) -> {
            JSONObject race = byId(srv.seed(SEED).getJSONArray("races"), call.query.get("raceId"));
            if (race == null) return fail("race not found");
            return ok(new JSONObject().put("SerialId", race.getString("SerialId")).put("QuestionIds", race.getJSONArray("QuestionIds")));
        });
        s.route("POST", "/v3/{courseId}/race/save", (call, srv) -> {
            srv.stored("race_answers").add(call.json().put("UserId", HomeRoutes.userId(srv, call)).put("At", System.currentTimeMillis()));
            return ok(new JSONObject().put("Result", true));
        });
        s.route("GET", "/v3/{courseId}/race/answerdetail", (call, srv) ->
                ok(userAnswers(srv, answers(srv, call, "race_answers", "raceId", call.query.get("raceId")).values())));
        s.route("GET", "/v3/{courseId}/race/statistics", (call, srv) -> {
            JSONObject race = byId(AppDataRoutes.timed(srv.seed(SEED).getJSONArray("races")), call.query.get("raceId"));
            if (race == null) return fail("race not found");
            JSONArray ranks = raceRanks(srv, call, call.query.get("raceId"));
            long me = HomeRoutes.userId(srv, call);
            JSONObject mine = myRank(ranks, me);
            int right = mine.getInt("SubCorrectCount");
            long cost = mine.getLong("CostSeconds");
            // each knowledge point over its questions (the seed's): the user's correct rate, and the average of all who answered the race
            java.util.Map<Long, java.util.Map<Integer, JSONObject>> all = answersByUser(srv, "race_answers", "raceId", call.query.get("raceId"));
            JSONArray points = srv.seed(SEED).getJSONArray("race_catalog_stats");
            JSONArray catalogs = new JSONArray();
            for (int i = 0; i < points.length(); i++) {
                JSONArray ids = points.getJSONObject(i).getJSONArray("QuestionIds");
                int own = 0, everyone = 0;
                for (java.util.Map.Entry<Long, java.util.Map<Integer, JSONObject>> user : all.entrySet()) {
                    for (int j = 0; j < ids.length(); j++) {
                        JSONObject answer = user.getValue().get(ids.getInt(j));
                        int ok = answer != null && isRight(srv, answer) ? 1 : 0;
                        own += user.getKey() == me ? ok : 0;
                        everyone += ok;
                    }
                }
                catalogs.put(new JSONObject().put("CatalogTitle", points.getJSONObject(i).getString("CatalogTitle")).put("TotalSubQuestionCount", ids.length())
                        .put("UserCorrectRate", (double) own / ids.length()).put("AverageCorrectRate", (double) everyone / ids.length() / Math.max(1, all.size())));
            }
            return ok(new JSONObject().put("TotalQuestionCount", race.getInt("QuestionCount")).put("RaceMode", race.getInt("Mode"))
                    .put("JoinCount", ranks.length()).put("AdditionalCount", ranks.length() - formal(ranks).length()).put("UserCorrectCount", right).put("UserScore", right)
                    .put("UserCostSeconds", cost).put("UserPosition", mine.getInt("PositionNumber")).put("IsFormal", true)
                    .put("BeginTime", race.getString("BeginTime")).put("EndTime", race.getString("EndTime"))
                    .put("AvgScore", average(ranks, "Score")).put("AvgCorrectRate", average(ranks, "SubCorrectCount") / race.getInt("QuestionCount"))
                    .put("AvgCostSeconds", average(ranks, "CostSeconds")).put("CatalogStats", catalogs)
                    .put("AreaList", areas(ranks, race.getInt("QuestionCount"))));
        });
        s.route("GET", "/v3/{courseId}/race/rank", (call, srv) -> ok(formal(raceRanks(srv, call, call.query.get("raceId")))));
        s.route("GET", "/v3/{courseId}/race/myrank", (call, srv) -> {
            JSONObject mine = myRank(raceRanks(srv, call, call.query.get("raceId")), HomeRoutes.userId(srv, call));
            return ok(mine.has("UserId") ? mine : JSONObject.NULL);
        });

        // Questions by id: the asked ones.
        s.route("GET", "/v3/{courseId}/question/list", (call, srv) -> {
            JSONArray asked = new JSONArray();
            for (int id : asked(call)) {
                JSONObject q = byId(srv.seed(SEED).getJSONArray("questions"), String.valueOf(id));
                if (q != null) asked.put(q);
            }
            return ok(asked);
        });
        s.route("POST", "/v3/{courseId}/question/list", (call, srv) -> ok(srv.seed(SEED).getJSONArray("questions")));

        // Papers: detail, answers (paper/save keeps each page; isCommit ends the paper), results.
        s.route("GET", "/v3/{courseId}/paper/detail", (call, srv) -> {
            JSONObject paper = byId(srv.seed(SEED).getJSONArray("papers"), call.query.get("paperIds"));
            return paper == null ? fail("paper not found") : ok(new JSONArray().put(paper));
        });
        s.route("POST", "/v3/{courseId}/paper/save", (call, srv) -> {
            JSONObject post = call.json().put("UserId", HomeRoutes.userId(srv, call));
            srv.stored("paper_answers").add(post);
            JSONObject stat = paperStatistics(srv, call, String.valueOf(post.opt("paperId")));
            return ok(stat == null ? new JSONObject().put("Result", true) : stat.put("Result", true));
        });
        s.route("POST", "/v3/{courseId}/paper/useranswerspecial", (call, srv) ->
                ok(userAnswers(srv, answers(srv, call, "paper_answers", "paperId", call.query.get("paperId")).values())));
        s.route("GET", "/v3/{courseId}/paper/statistics", (call, srv) -> {
            JSONObject stat = paperStatistics(srv, call, call.query.get("paperIds"));
            return ok(stat == null ? new JSONArray() : new JSONArray().put(stat));
        });
        s.route("GET", "/v3/{courseId}/paper/rank", (call, srv) -> {
            JSONArray ranks = paperRanks(srv, call, call.query.get("paperId"));
            return ranks == null ? fail("paper not found") : ok(ranks);
        });

        // Serials: answers saved one by one or in a batch, read back by serial.
        s.route("POST", "/v3/{courseId}/serial/save", (call, srv) -> {
            srv.stored("serial_answers").add(call.json().put("UserId", HomeRoutes.userId(srv, call)));
            return ok(JSONObject.NULL);
        });
        s.route("POST", "/v3/{courseId}/serial/savebatch", (call, srv) -> {
            JSONObject post = call.json().put("UserId", HomeRoutes.userId(srv, call));
            srv.stored("serial_answers").add(post);
            JSONArray checked = new JSONArray();
            JSONArray list = post.optJSONArray("userAnswers") == null ? new JSONArray() : post.getJSONArray("userAnswers");
            for (int i = 0; i < list.length(); i++) {
                checked.put(checked(srv, list.getJSONObject(i)));
            }
            return ok(checked);
        });
        // The signed-in user's last answers to the asked questions of a serial.
        s.route("GET", "/v3/{courseId}/serial/useranswer", (call, srv) -> {
            Map<Integer, JSONObject> answers = serialAnswers(srv, call, call.query.get("serialId"));
            JSONArray out = new JSONArray();
            for (int id : asked(call)) {
                if (answers.containsKey(id)) out.put(checked(srv, answers.get(id)));
            }
            return ok(out);
        });
        // Brush practice: a serial over the seed questions for the catalog; a known serial is continued.
        s.route("GET", "/v3/{courseId}/serial/build", (call, srv) -> {
            String serialId = call.query.get("serialId");
            if (serialId == null || serialId.isEmpty()) {
                serialId = "brush-" + call.query.get("catalogId") + "-" + (srv.stored("serials").size() + 1);
                srv.stored("serials").add(new JSONObject().put("serialId", serialId).put("catalogId", call.query.get("catalogId")).put("UserId", HomeRoutes.userId(srv, call)));
            }
            JSONArray ids = new JSONArray();
            JSONArray questions = srv.seed(SEED).getJSONArray("questions");
            for (int i = 0; i < questions.length(); i++) {
                ids.put(questions.getJSONObject(i).getInt("Id"));
            }
            return ok(new JSONObject().put("SerialId", serialId).put("QuestionIds", ids));
        });
        s.route("GET", "/v3/{courseId}/mark/result", (call, srv) -> {
            JSONArray results = new JSONArray();
            for (Map.Entry<Integer, Integer> mark : MyQuestionsRoutes.favourites(srv, call, call.params.get("courseId")).entrySet()) {
                results.put(new JSONObject().put("QuestionId", mark.getKey()).put("Result", mark.getValue()));
            }
            return ok(results);
        });

        // Mock exams (lesson Java API, plain JSON): the course's current ones and the user's history, paged.
        s.route("GET", "/v1/courses/{courseId}/simulate_exams", (call, srv) ->
                StandInServer.Reply.json(ofCourse(srv, call, simulateExams(srv), call.params.get("courseId"))));
        s.route("GET", "/v1/simulate_exams/{simulateId}", (call, srv) -> {
            JSONArray exams = simulateExams(srv);
            JSONArray sat = srv.seed(SEED).getJSONArray("user_simulate_exams");
            for (int i = 0; i < sat.length(); i++) {
                exams.put(sat.get(i));
            }
            for (int i = 0; i < exams.length(); i++) {
                if (String.valueOf(exams.getJSONObject(i).getInt("id")).equals(call.params.get("simulateId"))) {
                    JSONObject exam = new JSONObject(exams.getJSONObject(i).toString());
                    // formal_count, which the detail of a submitted sitting shows: those its result counts (its ranks)
                    exam.put("formal_count", raceRanks(srv, call, call.params.get("simulateId")).length());
                    return StandInServer.Reply.json(exam.put("has_enroll", enrolled(srv, call, exam.getInt("id"))));
                }
            }
            return StandInServer.Reply.json(404, new JSONObject().put("message", "no such exam"));
        });
        // Enrolling (the user's own sitting) and entering a mock exam; the detail shows the enrolment.
        s.route("POST", "/v1/usersimulates", (call, srv) -> {
            srv.stored("user_simulates").add(call.json().put("user_id", HomeRoutes.userId(srv, call)));
            return StandInServer.Reply.json(new JSONObject());
        });
        s.route("PUT", "/v1/simulate_exams/{simulateId}/actions/enter", (call, srv) -> {
            srv.stored("simulate_entries").add(new JSONObject().put("simulateId", call.params.get("simulateId")));
            return StandInServer.Reply.json(new JSONObject());
        });
        s.route("GET", "/v1/courses/{courseId}/user_simulate_exams", (call, srv) -> {
            JSONArray all = new JSONArray(); // the mocks of the course that the signed-in user sat
            JSONArray ofCourse = ofCourse(srv, call, srv.seed(SEED).getJSONArray("user_simulate_exams"), call.params.get("courseId"));
            for (int i = 0; i < ofCourse.length(); i++) {
                if (!answers(srv, call, "race_answers", "raceId", String.valueOf(ofCourse.getJSONObject(i).getInt("id"))).isEmpty()) {
                    all.put(ofCourse.get(i));
                }
            }
            int page = Integer.parseInt(call.query.getOrDefault("page_no", "1"));
            int size = Integer.parseInt(call.query.getOrDefault("page_size", "20"));
            JSONArray items = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
                items.put(all.get(i));
            }
            return StandInServer.Reply.json(new JSONObject().put("count", all.length()).put("items", items));
        });
    }

    /** The question ids of a race (or mock exam) of the seed. */
    static JSONArray questionIds(StandInServer srv, int raceId) throws org.json.JSONException {
        return byId(srv.seed(SEED).getJSONArray("races"), String.valueOf(raceId)).getJSONArray("QuestionIds");
    }

    /** The seed's mock exams, one with "begin_in_hours" timed that many hours from now, each enrolment posted counted on the seed's. */
    private static JSONArray simulateExams(StandInServer srv) throws org.json.JSONException {
        JSONArray exams = LessonRoutes.timed(srv.seed(SEED)).getJSONArray("simulate_exams");
        for (int i = 0; i < exams.length(); i++) {
            for (JSONObject post : srv.stored("user_simulates")) {
                if (post.optInt("simulate_id") == exams.getJSONObject(i).getInt("id")) exams.getJSONObject(i).put("enrolment_count", exams.getJSONObject(i).getInt("enrolment_count") + 1);
            }
        }
        return exams;
    }

    /** The signed-in user's last event of the kind (race/start "start", race/end "end") of the race (or mock exam) of the id, or null. */
    static JSONObject event(StandInServer srv, StandInServer.Call call, String kind, String raceId) throws Exception {
        JSONObject found = null;
        for (JSONObject e : srv.stored("race_events")) {
            if (e.optString("event").equals(kind) && e.optString("raceId").equals(raceId) && e.optLong("UserId") == HomeRoutes.userId(srv, call)) found = e;
        }
        return found;
    }

    /** Whether the signed-in user enrolled in the mock exam: the seed's enrolments, then those posted. */
    private static boolean enrolled(StandInServer srv, StandInServer.Call call, int simulateId) throws Exception {
        List<JSONObject> all = new ArrayList<>(srv.stored("user_simulates"));
        for (int i = 0; i < srv.seed(SEED).getJSONArray("user_simulates").length(); i++) {
            all.add(srv.seed(SEED).getJSONArray("user_simulates").getJSONObject(i));
        }
        for (JSONObject post : all) {
            if (post.optInt("simulate_id", -1) == simulateId && post.optLong("user_id") == HomeRoutes.userId(srv, call)) return true;
        }
        return false;
    }

    /** The course's exams, each has_enroll where the signed-in user enrolled. */
    private static JSONArray ofCourse(StandInServer srv, StandInServer.Call call, JSONArray exams, String courseId) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < exams.length(); i++) {
            if (String.valueOf(exams.getJSONObject(i).getInt("course_id")).equals(courseId)) {
                out.put(new JSONObject(exams.getJSONObject(i).toString()).put("has_enroll", enrolled(srv, call, exams.getJSONObject(i).getInt("id"))));
            }
        }
        return out;
    }

    /**
     * A race's ranks: the seed's others and, where they answered it, the signed-in user by the right answers and time (that of their
     * sitting, from their first race/start to the hand-in, race/end or the answers' last post; a seeded sitting's, its answers'), not
     * formal (IsFormal false) where their sitting was a make-up.
     */
    static JSONArray raceRanks(StandInServer srv, StandInServer.Call call, String raceId) throws Exception {
        int right = 0;
        long cost = 0;
        java.util.Collection<JSONObject> answers = answers(srv, call, "race_answers", "raceId", raceId).values();
        for (JSONObject a : answers) {
            right += isRight(srv, a) ? 1 : 0;
            cost += a.optInt("c");
        }
        long begun = 0, handIn = 0; // the user's sitting here (a whole-timed race times no answer: each cost 0)
        List<JSONObject> times = new ArrayList<>(srv.stored("race_events"));
        times.addAll(srv.stored("race_answers"));
        for (JSONObject t : times) {
            if (t.optLong("UserId") == HomeRoutes.userId(srv, call) && String.valueOf(t.opt("raceId")).equals(raceId)) {
                if (t.optString("event").equals("start")) begun = begun == 0 ? t.optLong("At") : begun;
                else handIn = Math.max(handIn, t.optLong("At"));
            }
        }
        cost = begun > 0 && handIn > begun ? (handIn - begun) / 1000 : cost;
        JSONObject start = event(srv, call, "start", raceId);
        return ranks(srv, call, "race_ranks", answers.isEmpty() ? null : new JSONObject().put("CostSeconds", cost).put("Score", right).put("SubCorrectCount", right)
                .put("IsFormal", start == null || !start.getBoolean("MakeUp")));
    }

    /** The signed-in user's race record in a course (race/honor): the races of the course they answered, right answers of those answered, best place, firsts. */
    static JSONObject raceHonor(StandInServer srv, StandInServer.Call call, String courseId) throws Exception {
        int joined = 0, answered = 0, right = 0, best = 0, wins = 0;
        JSONArray races = srv.seed(SEED).getJSONArray("races");
        for (int i = 0; i < races.length(); i++) {
            String id = String.valueOf(races.getJSONObject(i).getInt("Id"));
            int done = answers(srv, call, "race_answers", "raceId", id).size();
            if (done == 0 || !races.getJSONObject(i).optString("CourseId", courseId).equals(courseId)) continue;
            JSONObject mine = myRank(raceRanks(srv, call, id), HomeRoutes.userId(srv, call));
            int place = mine.getInt("PositionNumber");
            joined++;
            answered += done;
            right += mine.getInt("SubCorrectCount");
            best = best == 0 ? place : Math.min(best, place);
            wins += place == 1 ? 1 : 0;
        }
        return new JSONObject().put("JoinedRaceCount", joined).put("BestRank", best).put("WinCount", wins).put("CorrectRate", answered == 0 ? 0 : (double) right / answered);
    }

    /** The average of a field over the ranks (the result's averages are those of its ranks). */
    private static double average(JSONArray ranks, String field) throws org.json.JSONException {
        double sum = 0;
        for (int i = 0; i < ranks.length(); i++) sum += ranks.getJSONObject(i).getDouble(field);
        return sum / ranks.length();
    }

    /** A paper's ranks: the seed's others and, where they answered it, the signed-in user by their answers' scores and time; null for an unknown paper. */
    private static JSONArray paperRanks(StandInServer srv, StandInServer.Call call, String paperId) throws Exception {
        JSONObject paper = byId(srv.seed(SEED).getJSONArray("papers"), paperId);
        if (paper == null) return null;
        float score = 0;
        long cost = 0;
        JSONArray scores = paper.getJSONArray("QuestionScores");
        java.util.Collection<JSONObject> answers = answers(srv, call, "paper_answers", "paperId", paperId).values();
        for (JSONObject a : answers) {
            cost += a.optInt("c");
            for (int i = 0; i < scores.length(); i++) {
                if (scores.getJSONObject(i).getInt("QuestionId") == a.getInt("q") && isRight(srv, a)) {
                    score += scores.getJSONObject(i).getJSONArray("ScoreList").getDouble(0);
                }
            }
        }
        return ranks(srv, call, "paper_ranks", answers.isEmpty() ? null : new JSONObject().put("CostSeconds", cost).put("Score", score));
    }

    /**
     * Ranks: the seed's others (under the key seeded) and the signed-in user (me: their score and time,
     * formal unless IsFormal says not; null where they handed in none) at their place, higher score then less time first, numbered; the
     * avatars this stand-in's (MineRoutes' /avatars/{user}/{w}/{h}), as http links.
     */
    private static JSONArray ranks(StandInServer srv, StandInServer.Call call, String seeded, JSONObject me) throws Exception {
        long userId = HomeRoutes.userId(srv, call);
        JSONObject info = MineRoutes.personalInfo(srv, call);
        List<JSONObject> all = new ArrayList<>();
        if (me != null) { // first among equals
            all.add(me.put("UserId", userId).put("NickName", info == null ? "" : info.optString("nick_name")).put("IsFormal", me.optBoolean("IsFormal", true))
                    .put("SmallAvartar", "/avatars/" + userId + "/48/48").put("MiddleAvatar", "/avatars/" + userId + "/80/80")
                    .put("LargeAvatar", "/avatars/" + userId + "/150/150"));
        }
        JSONArray others = srv.seed(SEED).getJSONArray(seeded);
        for (int i = 0; i < others.length(); i++) {
            all.add(new JSONObject(others.getJSONObject(i).toString()));
        }
        all.sort(java.util.Comparator.comparingDouble((JSONObject o) -> -o.optDouble("Score"))
                .thenComparingLong(o -> o.optLong("CostSeconds")));
        JSONArray ranks = new JSONArray();
        for (JSONObject rank : all) {
            ranks.put(rank.put("PositionNumber", ranks.length() + 1));
            for (String avatar : new String[]{"SmallAvartar", "MiddleAvatar", "LargeAvatar"}) {
                rank.put(avatar, srv.url() + rank.getString(avatar));
            }
        }
        return ranks;
    }

    /** The formal ranks, those of the race's own time (a make-up's is the user's own row, race/myrank). */
    private static JSONArray formal(JSONArray ranks) throws org.json.JSONException {
        JSONArray formal = new JSONArray();
        for (int i = 0; i < ranks.length(); i++) {
            if (ranks.getJSONObject(i).getBoolean("IsFormal")) formal.put(ranks.get(i));
        }
        return formal;
    }

    /** The user's own row of the ranks; where they handed in none, a row of nothing with no place (0). */
    private static JSONObject myRank(JSONArray ranks, long userId) throws org.json.JSONException {
        for (int i = 0; i < ranks.length(); i++) {
            if (ranks.getJSONObject(i).getLong("UserId") == userId) return ranks.getJSONObject(i);
        }
        return new JSONObject().put("Score", 0).put("SubCorrectCount", 0).put("CostSeconds", 0).put("PositionNumber", 0);
    }

    /** Results of a paper from the answers posted so far, the user's name and place from the paper's ranks; null for an unknown paper. */
    private static JSONObject paperStatistics(StandInServer srv, StandInServer.Call call, String paperId) throws Exception {
        JSONArray ranks = paperRanks(srv, call, paperId);
        if (ranks == null) return null;
        JSONObject mine = myRank(ranks, HomeRoutes.userId(srv, call));
        return new JSONObject().put("PaperId", Integer.parseInt(paperId)).put("UserScore", mine.getDouble("Score")).put("UserCostSeconds", mine.getLong("CostSeconds"))
                .put("JoinedCount", ranks.length()).put("AvgScore", average(ranks, "Score")).put("AvgCostSeconds", (long) average(ranks, "CostSeconds"))
                .put("UserPosition", mine.getInt("PositionNumber")).put("UserNickName", mine.optString("NickName"))
                .put("SmallAvartar", mine.optString("SmallAvartar")).put("MiddleAvatar", mine.optString("MiddleAvatar")).put("LargeAvatar", mine.optString("LargeAvatar"))
                .put("AreaList", areas(ranks, 100)); // the paper's result reads a score out of 100
    }

    /**
     * How many of the ranks score below 40, 40 to 60, 60 to 80 and 80 to 100 of full marks (the result's
     * score bands; those with full marks are the rest of the join count).
     */
    private static JSONArray areas(JSONArray ranks, double full) throws org.json.JSONException {
        int[] counts = new int[5];
        for (int i = 0; i < ranks.length(); i++) {
            counts[Math.min(5, Math.max(1, (int) (ranks.getJSONObject(i).getDouble("Score") * 100 / full / 20)) - 1)]++;
        }
        JSONArray areas = new JSONArray();
        for (int i = 0; i < 4; i++) {
            areas.put(new JSONObject().put("Count", counts[i]));
        }
        return areas;
    }
}
