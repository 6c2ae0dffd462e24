/*
 * Stand-in server routes of the app's "my wrong questions" and "my collection" screens (EduApi):
 * GET /errorQuestion/getSpread (the course's knowledge points with wrong questions, as a tree
 * under a parent catalog, depth levels deep, each node's count and spread by wrong-question type
 * summed from its leaves) and GET /{courseId}/mark/catalogstat/list (the catalogs under a parent
 * that hold collected questions, counted at one collection level or all), and the practice of a
 * knowledge point: GET /v3/{courseId}/errorQuestion/list (its wrong questions, by type) and
 * /v3/{courseId}/mark/list (its collected questions at a level), the questions the counts count.
 * Seed data: seed-h15b.json, by course id, the wrong and collected questions of its user_id (another user has none).
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MyQuestionsRoutes {

    private static final String SEED = "seed-h15b.json";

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
            JSONArray tree = tree(srv, call, "collect_catalogs", call.params.get("courseId"));
            int markResult = Integer.parseInt(call.query.getOrDefault("markResult", "0"));
            JSONObject parent = node(tree, call.query.getOrDefault("pCatalogId", "0"));
            JSONArray out = new JSONArray();
            JSONArray children = parent == null ? new JSONArray() : parent.optJSONArray("Children");
            for (int i = 0; children != null && i < children.length(); i++) {
                JSONObject c = children.getJSONObject(i);
                int count = marks(c, markResult, new JSONArray()).length();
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
            JSONObject catalog = node(tree(srv, call, "collect_catalogs", call.params.get("courseId")), call.query.getOrDefault("catalogId", "0"));
            JSONArray marks = catalog == null ? new JSONArray() : marks(catalog, Integer.parseInt(call.query.getOrDefault("markResult", "0")), new JSONArray());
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

    /** The collected questions under a catalog at one level (0: all levels), added to out. */
    private static JSONArray marks(JSONObject node, int markResult, JSONArray out) throws JSONException {
        JSONArray marks = node.optJSONArray("Marks");
        for (int i = 0; marks != null && i < marks.length(); i++) {
            if (markResult == 0 || marks.getJSONObject(i).getInt("Result") == markResult) out.put(marks.getJSONObject(i));
        }
        JSONArray children = node.optJSONArray("Children");
        for (int i = 0; children != null && i < children.length(); i++) {
            marks(children.getJSONObject(i), markResult, out);
        }
        return out;
    }
}
