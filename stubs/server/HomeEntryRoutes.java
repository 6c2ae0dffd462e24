/*
 * Stand-in for the app API endpoints behind the home page's entries: the course
 * modules with the paper filters (GET /{courseId}/course/module/list, from seed-home.json), the
 * paper list by bank, year, area and answer status (GET /{courseId}/paper/list, the papers of
 * seed-exercise.json; a paper counts as done once the signed-in user has posted answers to it), and the user's notes
 * of a course by catalog and note type, the seed's of the signed-in user (its UserId) and those they saved (GET
 * /{courseId}/note/notesearch with the catalogs they fall under, /{courseId}/note/notesearchids with
 * the noted question ids).
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HomeEntryRoutes {

    private HomeEntryRoutes() {
    }

    public static void register(StandInServer s) {
        s.route("GET", "/{courseId}/course/module/list", (call, srv) ->
                ExerciseRoutes.ok(srv.seed(AdRoutes.SEED).getJSONArray("modules")));
        s.route("GET", "/{courseId}/paper/list", (call, srv) -> {
            int bankId = intParam(call, "bankId", 0);
            int year = intParam(call, "year", 0);
            int areaId = intParam(call, "areaId", 0);
            int status = intParam(call, "paperStatus", -1);
            JSONArray papers = srv.seed("seed-exercise.json").getJSONArray("papers");
            JSONArray items = new JSONArray();
            JSONArray statuses = new JSONArray();
            for (int i = 0; i < papers.length(); i++) {
                JSONObject paper = papers.getJSONObject(i);
                int done = answered(srv, call, paper.getInt("Id")) ? 1 : 0;
                if ((bankId == 0 || paper.getInt("BankId") == bankId) && (year == 0 || paper.getInt("Year") == year)
                        && (areaId == 0 || contains(paper.optJSONArray("AreaIds"), areaId)) && (status < 0 || status == done)) {
                    items.put(new JSONObject(paper.toString()).put("UserStatus", done));
                    statuses.put(new JSONObject().put("PaperId", paper.getInt("Id")).put("Status", done));
                }
            }
            return ExerciseRoutes.ok(new JSONObject().put("Items", items).put("UserStatus", statuses)
                    .put("UserScores", new JSONArray()).put("TotalCount", items.length()));
        });
        s.route("GET", "/{courseId}/note/notesearch", (call, srv) -> {
            List<JSONObject> notes = notes(srv, call);
            JSONArray firsts = new JSONArray();
            Map<String, JSONArray> seconds = new LinkedHashMap<>();
            for (JSONObject note : notes) {
                if (!note.has("FirstCatalog")) {
                    continue; // a question the course's catalogs don't hold
                }
                String first = note.getString("FirstCatalog");
                if (!seconds.containsKey(first)) {
                    seconds.put(first, new JSONArray());
                    firsts.put(catalog(note.getInt("FirstCatalogId"), first));
                }
                seconds.get(first).put(catalog(note.getInt("SecondCatalogId"), note.getString("SecondCatalog")));
            }
            return ExerciseRoutes.ok(new JSONObject().put("TotalCount", notes.size()).put("CatalogName",
                    new JSONObject().put("FirstCatalogs", firsts).put("SecondCatalogs", new JSONObject(seconds))));
        });
        s.route("GET", "/{courseId}/note/notesearchids", (call, srv) -> {
            JSONArray ids = new JSONArray();
            for (JSONObject note : notes(srv, call)) {
                ids.put(note.getInt("QuestionId"));
            }
            return ExerciseRoutes.ok(new JSONObject().put("QuestionIds", ids).put("TotalCount", ids.length()));
        });
    }

    /** The course's notes under the catalog asked for (0: all), mine or liked by me, or both (forall). */
    private static List<JSONObject> notes(StandInServer srv, StandInServer.Call call) throws Exception {
        int courseId = Integer.parseInt(call.params.get("courseId"));
        int catalogId = intParam(call, "catalogId", 0);
        boolean liked = Boolean.parseBoolean(call.query.get("ismydigg"));
        boolean all = Boolean.parseBoolean(call.query.get("forall"));
        JSONArray seed = srv.seed(AdRoutes.SEED).getJSONArray("notes");
        List<JSONObject> notes = new ArrayList<>();
        for (int i = 0; i < seed.length(); i++) {
            JSONObject note = seed.getJSONObject(i);
            if (note.getInt("CourseId") == courseId
                    && (catalogId == 0 || note.getInt("FirstCatalogId") == catalogId || note.getInt("SecondCatalogId") == catalogId)
                    && (all || note.getBoolean("Mine") != liked) && note.getLong("UserId") == HomeRoutes.userId(srv, call)) {
                notes.add(note);
            }
        }
        // the signed-in user's notes saved by note/save (a question's last save counts) that the seed doesn't
        // list, under the catalogs where the seed has the question in the course
        Map<Integer, String> saved = new LinkedHashMap<>();
        for (JSONObject note : srv.stored("notes")) {
            if (note.optInt("courseId") == courseId && note.optLong("UserId") == HomeRoutes.userId(srv, call)) {
                saved.put(note.getInt("QuestionId"), note.optString("Content"));
            }
        }
        for (JSONObject note : notes) {
            saved.remove(note.getInt("QuestionId"));
        }
        for (Map.Entry<Integer, String> note : saved.entrySet()) {
            JSONObject placed = new JSONObject().put("QuestionId", note.getKey()).put("FirstCatalogId", 0).put("SecondCatalogId", 0);
            for (int i = 0; i < seed.length(); i++) {
                if (seed.getJSONObject(i).getInt("CourseId") == courseId && seed.getJSONObject(i).getInt("QuestionId") == note.getKey()) {
                    placed = seed.getJSONObject(i);
                }
            }
            if ((all || !liked) && !note.getValue().isEmpty()
                    && (catalogId == 0 || placed.getInt("FirstCatalogId") == catalogId || placed.getInt("SecondCatalogId") == catalogId)) {
                notes.add(placed);
            }
        }
        return notes;
    }

    private static boolean answered(StandInServer srv, StandInServer.Call call, int paperId) throws Exception {
        synchronized (srv.stored("paper_answers")) {
            for (JSONObject answer : srv.stored("paper_answers")) {
                if (String.valueOf(paperId).equals(String.valueOf(answer.opt("paperId"))) && answer.optLong("UserId") == HomeRoutes.userId(srv, call)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JSONObject catalog(int id, String name) throws JSONException {
        return new JSONObject().put("CatalogId", id).put("CatalogName", name);
    }

    static boolean contains(JSONArray values, int value) {
        for (int i = 0; values != null && i < values.length(); i++) {
            if (values.optInt(i) == value) {
                return true;
            }
        }
        return false;
    }

    private static int intParam(StandInServer.Call call, String name, int fallback) {
        String value = call.query.get(name);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }
}
