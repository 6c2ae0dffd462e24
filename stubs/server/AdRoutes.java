/*
 * Stand-in for the carousel ad endpoints of the app's servers, for all their callers:
 * GET /carouselad/search (the exercise API: home ad dialog, splash ad, result pages) and
 * /v3/carouselad/search and /v3/carouselad/searchbatch (the lesson API: home banners, classroom).
 * Answers the ads of seed-home.json that match the request's type, position(s), enabled flag and
 * special (SpecialId 0 is every special), a page of them, in the server's envelope
 * {"Code": 0, "Data": {"TotalCount", "Position", "Items"}}; pictures are the stand-in's images, one
 * size per ad. A link is a course ("course?liveId=<course id>", which the ad views open) or one of the
 * pages this stand-in serves (GET /ads/pages/{page} and the lucky-draw page GET /lucky/home?aid=<activity
 * id>: the ad's title), handed out as an http link.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class AdRoutes {

    static final String SEED = "seed-home.json";

    private AdRoutes() {
    }

    public static void register(StandInServer s) {
        StandInServer.Handler search = (call, srv) -> ExerciseRoutes.ok(ads(srv, call, Integer.parseInt(call.query.getOrDefault("position", "0"))));
        s.route("GET", "/carouselad/search", search);
        s.route("GET", "/v3/carouselad/search", search);
        s.route("GET", "/v3/carouselad/searchbatch", (call, srv) -> {
            JSONArray all = new JSONArray();
            for (String pair : call.rawQuery == null ? new String[0] : call.rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && "positions".equals(URLDecoder.decode(kv[0], StandardCharsets.UTF_8))) {
                    all.put(ads(srv, call, Integer.parseInt(kv[1])));
                }
            }
            return ExerciseRoutes.ok(all);
        });
        StandInServer.Handler page = (call, srv) -> {
            JSONArray seed = srv.seed(SEED).getJSONArray("ads");
            for (int i = 0; i < seed.length(); i++) {
                if (seed.getJSONObject(i).getString("LinkUrl").equals(call.rawQuery == null ? call.path : call.path + "?" + call.rawQuery)) {
                    return StandInServer.Reply.page(seed.getJSONObject(i).getString("Title"));
                }
            }
            return StandInServer.Reply.json(404, JSONObject.quote("no such ad page"));
        };
        s.route("GET", "/ads/pages/{page}", page);
        s.route("GET", "/lucky/home", page);
    }

    /** The ads of one position that the request asks for. */
    private static JSONObject ads(StandInServer srv, StandInServer.Call call, int position) throws JSONException {
        int type = Integer.parseInt(call.query.getOrDefault("type", "0"));
        int specialId = Integer.parseInt(call.query.getOrDefault("specialId", "0"));
        boolean enabledOnly = Boolean.parseBoolean(call.query.getOrDefault("enabled", "false"));
        int pageIndex = Integer.parseInt(call.query.getOrDefault("pageIndex", "0"));
        int pageSize = Integer.parseInt(call.query.getOrDefault("pageSize", call.query.getOrDefault("page_size", "10")));
        JSONArray seed = srv.seed(SEED).getJSONArray("ads");
        JSONArray matching = new JSONArray();
        for (int i = 0; i < seed.length(); i++) {
            JSONObject ad = seed.getJSONObject(i);
            int adSpecial = ad.getInt("SpecialId");
            if (ad.getInt("Type") == type && ad.getInt("Position") == position
                    && (adSpecial == 0 || adSpecial == specialId) && (!enabledOnly || ad.getBoolean("Enabled"))) {
                JSONObject item = new JSONObject(ad.toString()).put("Id", i + 1).put("SortNumber", i)
                        // a picture of its own for each ad (the image loader drops one of two loads of the same address)
                        .put("PicUrl", srv.url() + "/paper/images/640x" + ((position == 2 ? 200 : 100) + i) + ".png");
                if (item.getString("LinkUrl").startsWith("/")) {
                    // a page of this stand-in (GET /ads/pages/{page}), as an http link
                    item.put("LinkUrl", srv.url() + item.getString("LinkUrl"));
                }
                matching.put(item);
            }
        }
        JSONArray items = new JSONArray();
        for (int i = pageIndex * pageSize; i < matching.length() && i < (pageIndex + 1) * pageSize; i++) {
            items.put(matching.get(i));
        }
        return new JSONObject().put("TotalCount", matching.length()).put("Position", position).put("Items", items);
    }
}
