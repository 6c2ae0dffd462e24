/*
 * Stand-in server routes of the app's "my wrong questions" and "my collection" screens (EduApi):
 * GET /errorQuestion/getSpread (the course's knowledge points with wrong questions, as a tree
 * under a parent catalog, depth levels deep, each node's count and spread by wrong-question type
 * summed from its leaves) and GET /{courseId}/mark/catalogstat/list (the catalogs under a parent
 * that hold collected questions, counted at one collection level or all), and the practice of a
 * knowledge point: GET /v3/{courseId}/errorQuestion/list (its wrong questions, by type) and
 * /v3/{courseId}/mark/list (its collected questions at a level), the questions the counts count.
 * Seed data: seed-my-questions.json, by course id, the wrong and collected questions of its user_id (another user has none);
 * the collected ones as the user then saved or removed them (mark/savebatch, mark/remove), also read by mark/result.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MyQuestionsRoutes {

    private static final String SEED = "seed-my-questions.json";

    private MyQuestionsRoutes() {
    }

    public static void register(StandInServer s) {
        s.route("GET", "/errorQuestion/getSpread", (call, srv) -> {
            JSONArray tree = tree(srv, call, "error_spread", call.query.getOrDefault("courseId", ""));
            int depth = Integer.parseInt(call.query.getOrDefault("depth", "1"));
            JSONObject parent = node(tree, call.query.getOrDefault("parentCatalogId", "0"));
            if (parent == null) {
                return ExerciseRoutes.fail("no such catalog");
            }
            return ExerciseRoutes.ok(spreadNode(parent, depth));
        });
        s.route("GET", "/{courseId}/mark/catalogstat/list", (call, srv) -> {
            int markResult = Integer.parseInt(call.query.getOrDefault("markResult", "0"));
            JSONObject parent = node(collectTree(srv, call.params.get("courseId")), call.query.getOrDefault("pCatalogId", "0"));
            JSONArray out = new JSONArray();
            JSONArray children = parent == null ? new JSONArray() : parent.optJSONArray("Children");
            for (int i = 0; children != null && i < children.length(); i++) {
                JSONObject c = children.getJSONObject(i);
                int count = collected(srv, call, call.params.get("courseId"), c, markResult).length();
                if (count > 0) {
                    out.put(new JSONObject().put("CatalogId", c.getInt("CatalogId")).put("CatalogTitle", c.getString("CatalogTitle"))
                            .put("TotalCount", count).put("HasChild", c.has("Children")));
                }
            }
            return ExerciseRoutes.ok(out);
        });
        // A point's (or with no catalogId the course's) wrong questions, one group per type (type 0: all types).
        s.route("GET", "/v3/{courseId}/errorQuestion/list", (call, srv) -> {
            JSONObject point = node(tree(srv, call, "error_spread", call.params.get("courseId")), call.query.getOrDefault("catalogId", "0"));
            JSONArray[] byType = {new JSONArray(), new JSONArray(), new JSONArray(), new JSONArray()};
            if (point != null) sum(point, byType);
            int type = Integer.parseInt(call.query.getOrDefault("type", "0"));
            JSONArray out = new JSONArray();
            for (int t = 1; t <= 3; t++) {
                if ((type == 0 || type == t) && byType[t].length() > 0) {
                    out.put(new JSONObject().put("QuestionIds", byType[t]).put("SerialId", "error-" + call.query.get("catalogId")).put("Type", t));
                }
            }
            return ExerciseRoutes.ok(out);
        });
        s.route("GET", "/v3/{courseId}/mark/list", (call, srv) -> {
            JSONObject catalog = node(collectTree(srv, call.params.get("courseId")), call.query.getOrDefault("catalogId", "0"));
            JSONArray marks = catalog == null ? new JSONArray() : collected(srv, call, call.params.get("courseId"), catalog, Integer.parseInt(call.query.getOrDefault("markResult", "0")));
            return ExerciseRoutes.ok(new JSONObject().put("MarkList", marks).put("TotalCount", marks.length()));
        });
    }

    /** The signed-in user's tree of the course in a seed section, or null. */
    private static JSONArray tree(StandInServer srv, StandInServer.Call call, String section, String courseId) throws Exception {
        return srv.seed(SEED).getLong("user_id") != HomeRoutes.userId(srv, call) ? null : srv.seed(SEED).getJSONObject(section).optJSONArray(courseId);
    }

    /** The catalog of the id in a course's tree (0: a root over the whole tree), or null. */
    private static JSONObject node(JSONArray tree, String catalogId) throws JSONException {
        return catalogId.equals("0") ? new JSONObject().put("CatalogId", 0).put("Children", tree == null ? new JSONArray() : tree)
                : find(tree, "Children", Integer.parseInt(catalogId));
    }

    private static JSONObject find(JSONArray nodes, String childKey, int catalogId) throws JSONException {
        for (int i = 0; nodes != null && i < nodes.length(); i++) {
            JSONObject n = nodes.getJSONObject(i);
            if (n.getInt("CatalogId") == catalogId) return n;
            JSONObject found = find(n.optJSONArray(childKey), childKey, catalogId);
            if (found != null) return found;
        }
        return null;
    }

    /** A node with its totals summed from its leaves and its children to the given depth. */
    private static JSONObject spreadNode(JSONObject node, int depth) throws JSONException {
        JSONArray[] byType = {new JSONArray(), new JSONArray(), new JSONArray(), new JSONArray()};
        sum(node, byType);
        JSONArray spread = new JSONArray();
        for (int type = 1; type <= 3; type++) {
            spread.put(new JSONObject().put("Type", type).put("Count", byType[type].length()));
        }
        JSONArray children = node.optJSONArray("Children");
        JSONObject out = new JSONObject().put("CatalogId", node.getInt("CatalogId")).put("Title", node.optString("Title"))
                .put("TotalCount", byType[1].length() + byType[2].length() + byType[3].length()).put("HasChild", children != null && children.length() > 0)
                .put("Spread", spread);
        if (children != null && depth > 0) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < children.length(); i++) {
                list.put(spreadNode(children.getJSONObject(i), depth - 1));
            }
            out.put("Children", list);
        }
        return out;
    }

    /** The wrong questions under a node, by type. */
    private static void sum(JSONObject node, JSONArray[] byType) throws JSONException {
        JSONArray spread = node.optJSONArray("Spread");
        for (int i = 0; spread != null && i < spread.length(); i++) {
            JSONArray ids = spread.getJSONObject(i).getJSONArray("QuestionIds");
            for (int j = 0; j < ids.length(); j++) {
                byType[spread.getJSONObject(i).getInt("Type")].put(ids.get(j));
            }
        }
        JSONArray children = node.optJSONArray("Children");
        for (int i = 0; children != null && i < children.length(); i++) {
            sum(children.getJSONObject(i), byType);
        }
    }

    /** The course's catalogs and where their questions are marked (the seed's user's levels). */
    private static JSONArray collectTree(StandInServer srv, String courseId) throws JSONException {
        return srv.seed(SEED).getJSONObject("collect_catalogs").optJSONArray(courseId);
    }

    /** The signed-in user's favourites of a course, question id to level (-1: removed): the seed's (a question's first mark), then those saved or removed. */
    static Map<Integer, Integer> favourites(StandInServer srv, StandInServer.Call call, String courseId) throws Exception {
        Map<Integer, Integer> out = new LinkedHashMap<>();
        JSONArray seeded = collected(srv, call, courseId, node(collectTree(srv, courseId), "0"), 0);
        for (int i = 0; i < seeded.length(); i++) {
            out.putIfAbsent(seeded.getJSONObject(i).getInt("QuestionId"), seeded.getJSONObject(i).getInt("Result"));
        }
        out.putAll(PracticeRoutes.marks(srv, call, courseId));
        return out;
    }

    /** The user's favourites under a catalog at one level (0: all levels): the seed's marks there (of its user), at the level the user last saved. */
    private static JSONArray collected(StandInServer srv, StandInServer.Call call, String courseId, JSONObject node, int markResult) throws Exception {
        return marks(node, markResult, new JSONArray(), PracticeRoutes.marks(srv, call, courseId), srv.seed(SEED).getLong("user_id") == HomeRoutes.userId(srv, call));
    }

    private static JSONArray marks(JSONObject node, int markResult, JSONArray out, Map<Integer, Integer> saved, boolean seeded) throws JSONException {
        JSONArray marks = node.optJSONArray("Marks");
        for (int i = 0; marks != null && i < marks.length(); i++) {
            int level = saved.getOrDefault(marks.getJSONObject(i).getInt("QuestionId"), seeded ? marks.getJSONObject(i).getInt("Result") : -1);
            if (level >= 0 && (markResult == 0 || level == markResult)) out.put(new JSONObject(marks.getJSONObject(i).toString()).put("Result", level));
        }
        JSONArray children = node.optJSONArray("Children");
        for (int i = 0; children != null && i < children.length(); i++) {
            marks(children.getJSONObject(i), markResult, out, saved, seeded);
        }
        return out;
    }
}
