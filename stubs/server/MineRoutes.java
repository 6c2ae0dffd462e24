/*
 * Stand-in server routes of the mine tab: the app's personal info (EduApi POST
 * /user/getinformation of the signed-in user, /user/saveinformation, /user/saveimg: the avatar, kept,
 * answered as the user's image_url and served at that URL, GET /avatars/{file}; GET /avatars/{user}/{w}/{h}: a user's avatar
 * by id, the last uploaded or a plain picture) and the wallet's lesson endpoints (GET /v1/usercoupons/
 * get_near_expired_count: the user's coupons ending within 7 days; /v1/coupons/{coupon_id}/courses;
 * /v1/orders/flowhistorys, the user's, registered before LessonRoutes' /v1/orders/{order_id}). Seed data:
 * seed-mine.json, the coupons of seed-lesson.json. GET /assistants/specials/{special_id}: the special's assistant. Saved information and avatars are kept
 * ("user_information", "user_avatars") by the bearer token's account; the personal info (also the
 * lesson server's /v3/user/getinformation) is that account's own.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class MineRoutes {

    private static final String SEED = "seed-mine.json";

    private MineRoutes() {
    }

    public static void register(StandInServer s) {
        s.route("POST", "/user/getinformation", (call, srv) -> {
            JSONObject info = personalInfo(srv, call);
            if (info == null) {
                return StandInServer.Reply.json(new JSONObject().put("Code", 1).put("Message", "用户不存在"));
            }
            return ok(info);
        });
        s.route("POST", "/user/saveinformation", (call, srv) -> {
            srv.stored("user_information").add(call.json().put("user_id", HomeRoutes.userId(srv, call)));
            return ok(true);
        });
        s.route("POST", "/user/saveimg", (call, srv) -> {
            String image = call.form().getOrDefault("base64Img", "");
            if (image.isEmpty()) {
                return StandInServer.Reply.json(new JSONObject().put("Code", 1).put("Message", "图片为空"));
            }
            List<JSONObject> avatars = srv.stored("user_avatars");
            String url = System.getProperty(StandInServer.URL_PROPERTY) + "/avatars/" + (avatars.size() + 1) + ".jpg";
            avatars.add(new JSONObject().put("user_id", HomeRoutes.userId(srv, call)).put("url", url)
                    .put("file_name", call.form().get("fileName")).put("base64Img", image));
            return ok(url);
        });
        s.route("GET", "/avatars/{file}", (call, srv) -> {
            // an uploaded avatar: the JPEG that the app posted base64-encoded
            for (JSONObject avatar : copy(srv.stored("user_avatars"))) {
                if (avatar.getString("url").endsWith("/avatars/" + call.params.get("file"))) {
                    return new StandInServer.Reply(200, "image/jpeg",
                            java.util.Base64.getMimeDecoder().decode(avatar.getString("base64Img")));
                }
            }
            return StandInServer.Reply.json(404, new JSONObject().put("message", "no such avatar"));
        });
        s.route("GET", "/avatars/{user}/{w}/{h}", (call, srv) -> {
            // a user's avatar by id (the ranks' and the one the app builds): the last one uploaded, else a plain picture
            String image = null;
            for (JSONObject avatar : copy(srv.stored("user_avatars"))) {
                image = String.valueOf(avatar.getLong("user_id")).equals(call.params.get("user")) ? avatar.getString("base64Img") : image;
            }
            return image != null ? new StandInServer.Reply(200, "image/jpeg", java.util.Base64.getMimeDecoder().decode(image))
                    : PaperRoutes.picture(Integer.parseInt(call.params.get("w")), Integer.parseInt(call.params.get("h")));
        });
        s.route("GET", "/assistants/specials/{special_id}", (call, srv) -> {
            JSONObject assistant = srv.seed(SEED).getJSONObject("assistants").optJSONObject(call.params.get("special_id"));
            return assistant == null
                    ? StandInServer.Reply.json(404, new JSONObject().put("message", "no assistant for this special"))
                    : StandInServer.Reply.json(assistant);
        });
        s.route("GET", "/v1/usercoupons/get_near_expired_count", (call, srv) -> {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            long now = System.currentTimeMillis();
            int count = 0;
            JSONArray coupons = srv.seed("seed-lesson.json").getJSONArray("coupons");
            long user = HomeRoutes.userId(srv, call);
            List<JSONObject> all = new ArrayList<>();
            copy(srv.stored("lesson_coupons")).stream().filter(c -> c.optLong("user_id") == user).forEach(all::add);
            for (int i = 0; i < coupons.length(); i++) {
                if (coupons.getJSONObject(i).optLong("user_id") == user) all.add(coupons.getJSONObject(i));
            }
            for (JSONObject c : all) {
                long end = c.has("begin_in_hours")
                        ? now + (c.getLong("begin_in_hours") * 60 + c.optLong("duration")) * 60_000L
                        : f.parse(c.getString("end_time")).getTime();
                if (c.optInt("status") == 0 && end > now && end - now <= 7 * 24 * 3600_000L) {
                    count++;
                }
            }
            return StandInServer.Reply.json(count);
        });
        s.route("GET", "/v1/coupons/{coupon_id}/courses", (call, srv) -> {
            JSONArray ids = srv.seed(SEED).getJSONObject("coupon_courses").optJSONArray(call.params.get("coupon_id"));
            JSONArray courses = srv.seed("seed-lesson.json").getJSONArray("courses");
            List<JSONObject> items = new ArrayList<>();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                for (int j = 0; j < courses.length(); j++) {
                    if (courses.getJSONObject(j).getLong("id") == ids.getLong(i)) {
                        items.add(courses.getJSONObject(j));
                    }
                }
            }
            return StandInServer.Reply.json(page(items, call));
        });
        s.route("GET", "/v1/orders/flowhistorys", (call, srv) -> {
            JSONArray flows = srv.seed(SEED).getJSONArray("flow_histories");
            List<JSONObject> items = new ArrayList<>();
            for (int i = 0; i < flows.length(); i++) {
                if (flows.getJSONObject(i).optLong("user_id") == HomeRoutes.userId(srv, call)) items.add(flows.getJSONObject(i));
            }
            return StandInServer.Reply.json(page(items, call));
        });
    }

    /**
     * The personal info of the bearer token's account: the seed's record of its user name, or for a
     * user the stand-in created (registered, QQ) one made from the account; with its last uploaded
     * avatar. Null without a known account.
     */
    static JSONObject personalInfo(StandInServer srv, StandInServer.Call call) throws Exception {
        long userId = HomeRoutes.userId(srv, call);
        JSONObject user = UcRoutes.findUser(srv, "user_id", String.valueOf(userId));
        if (user == null) {
            return null;
        }
        JSONObject seeded = srv.seed(SEED).getJSONObject("personal_infos").optJSONObject(user.getString("user_name"));
        JSONObject info = seeded != null ? new JSONObject(seeded.toString()) : new JSONObject()
                .put("nick_name", user.optString("nick_name", user.getString("user_name"))).put("real_name", "")
                .put("qq", "").put("sex", 0).put("email", user.optString("email")).put("mobile", user.optString("mobile"))
                .put("province", "").put("city", "").put("exam_type", "");
        for (JSONObject avatar : copy(srv.stored("user_avatars"))) {
            if (avatar.getLong("user_id") == userId) {
                info.put("image_url", avatar.getString("url"));
            }
        }
        return info;
    }

    private static List<JSONObject> copy(List<JSONObject> stored) {
        synchronized (stored) {
            return new ArrayList<>(stored);
        }
    }

    private static StandInServer.Reply ok(Object data) throws Exception {
        return StandInServer.Reply.json(new JSONObject().put("Code", 0).put("Data", data));
    }

    private static JSONObject page(List<JSONObject> items, StandInServer.Call call) throws Exception {
        int size = Integer.parseInt(call.query.getOrDefault("page_size", "20"));
        int no = Integer.parseInt(call.query.getOrDefault("page_no", "1"));
        JSONArray page = new JSONArray();
        for (int i = Math.max(0, (no - 1) * size); i < items.size() && page.length() < size; i++) {
            page.put(items.get(i));
        }
        return new JSONObject().put("items", page).put("count", items.size());
    }
}
