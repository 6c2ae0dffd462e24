/*
 * Stand-in server routes of the app's "my wrong questions" and "my collection" screens (EduApi):
 * GET /errorQuestion/getSpread (the course's knowledge points with wrong questions, as a tree
 * under a parent catalog, depth levels deep, each node's count and spread by wrong-question type
 * summed from its leaves) and GET /{courseId}/mark/catalogstat/list (the catalogs under a parent
 * that hold collected questions, counted at one collection level or all). Seed data:
 * seed-h15b.json, by course id.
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
            JSONArray tree = srv.seed(SEED).getJSONObject("error_spread").optJSONArray(call.query.getOrDefault("courseId", ""));
            int parentId = Integer.parseInt(call.query.getOrDefault("parentCatalogId", "0"));
            int depth = Integer.parseInt(call.query.getOrDefault("depth", "1"));
            JSONObject parent = parentId == 0 ? new JSONObject().put("CatalogId", 0).put("Children", tree == null ? new JSONArray() : tree)
                    : find(tree, "Children", parentId);
            if (parent == null) {
                return ExerciseRoutes.fail("no such catalog");
            }
            return ExerciseRoutes.ok(spreadNode(parent, depth));
        });
        s.route("GET", "/{courseId}/mark/catalogstat/list", (call, srv) -> {
            JSONArray tree = srv.seed(SEED).getJSONObject("collect_catalogs").optJSONArray(call.params.get("courseId"));
            int parentId = Integer.parseInt(call.query.getOrDefault("pCatalogId", "0"));
            int markResult = Integer.parseInt(call.query.getOrDefault("markResult", "0"));
            JSONObject parent = parentId == 0 ? new JSONObject().put("Children", tree == null ? new JSONArray() : tree)
                    : find(tree, "Children", parentId);
            JSONArray out = new JSONArray();
            JSONArray children = parent == null ? new JSONArray() : parent.optJSONArray("Children");
            for (int i = 0; children != null && i < children.length(); i++) {
                JSONObject c = children.getJSONObject(i);
                int count = marks(c, markResult);
                if (count > 0) {
                    out.put(new JSONObject().put("CatalogId", c.getInt("CatalogId")).put("CatalogTitle", c.getString("CatalogTitle"))
                            .put("TotalCount", count).put("HasChild", c.has("Children")));
                }
            }
            return ExerciseRoutes.ok(out);
        });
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
        int[] byType = new int[4];
        sum(node, byType);
        JSONArray spread = new JSONArray();
        for (int type = 1; type <= 3; type++) {
            spread.put(new JSONObject().put("Type", type).put("Count", byType[type]));
        }
        JSONArray children = node.optJSONArray("Children");
        JSONObject out = new JSONObject().put("CatalogId", node.getInt("CatalogId")).put("Title", node.optString("Title"))
                .put("TotalCount", byType[1] + byType[2] + byType[3]).put("HasChild", children != null && children.length() > 0)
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

    private static void sum(JSONObject node, int[] byType) throws JSONException {
        JSONArray spread = node.optJSONArray("Spread");
        for (int i = 0; spread != null && i < spread.length(); i++) {
            byType[spread.getJSONObject(i).getInt("Type")] += spread.getJSONObject(i).getInt("Count");
        }
        JSONArray children = node.optJSONArray("Children");
        for (int i = 0; children != null && i < children.length(); i++) {
            sum(children.getJSONObject(i), byType);
        }
    }

    /** The collected questions under a catalog at one level (0: all levels). */
    private static int marks(JSONObject node, int markResult) throws JSONException {
        int count = 0;
        JSONArray marks = node.optJSONArray("Marks");
        for (int i = 0; marks != null && i < marks.length(); i++) {
            if (markResult == 0 || marks.getJSONObject(i).getInt("Result") == markResult) count++;
        }
        JSONArray children = node.optJSONArray("Children");
        for (int i = 0; children != null && i < children.length(); i++) {
            count += marks(children.getJSONObject(i), markResult);
        }
        return count;
    }
}
