/*
 * Stand-in server routes of the lesson jobs (com.nd.android.lesson ApiService on BaseConfig.javaHost
 * "/v1" and netHost "/v3"): course details and catalogs, the shared web pages (a course's, the app's
 * download page), course open check, recent, special and today's live schedules, live schedule
 * details and K values, enrolments, recommended courses and cards of a special, the signed-in user's balance and coupons
 * (list, for a course the ones that fit it and its price; redeem), orders and personal info. Seed data: seed-lesson.json, seed-live-course.json for the live
 * course (a live lesson on now, a recorded one; times relative to now), and seed-lesson-detail.json for the
 * free course still closed (304), the paid course whose first chapter a replay previews (307), and the
 * cards of 304-307 and package 71. A course's details carry the user's last lesson (user_last_view) from the
 * last study progress that user posted for it (LessonViewRoutes).
 * Created orders and redeemed coupons are kept ("lesson_orders", "lesson_coupons") and show in
 * later reads (a course ordered free is open to the user who ordered it, in its details and the user's enrolments too, and the
 * chapters ordered are bought in its catalog; a redeemed coupon is in the list, timed from its redeeming, and its code is refused
 * to the user who redeemed it); an order with an amount stays unpaid (the pay SDK never pays here:
 * WeChat is not installed, Alipay not supported).
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class LessonRoutes {

    private static final String SEED = "seed-lesson.json";

    /** The live course: a live lesson on now and a recorded one. */
    private static final String LIVE_SEED = "seed-live-course.json";

    private LessonRoutes() {
    }

    public static void register(StandInServer s) {
        s.route("GET", "/v1/courses/{course_id}/details", (call, srv) -> {
            long id = Long.parseLong(call.params.get("course_id"));
            JSONObject course = course(srv, id);
            return course == null ? notFound("course")
                    : StandInServer.Reply.json(new JSONObject(course.toString()).put("is_open", isOpen(srv, call, id))
                            .putOpt("user_last_view", lastView(srv, call, id)));
        });
        // the web site's pages that the share sheet shares: a course's page (online param
        // course_h5_url) and the app's download page (BaseConfig.shareUrl, the link with no course)
        s.route("GET", "/web/course/{course_id}", (call, srv) -> {
            JSONObject course = course(srv, Long.parseLong(call.params.get("course_id")));
            return course == null ? notFound("course") : StandInServer.Reply.page(course.getString("title"));
        });
        s.route("GET", "/web/download", (call, srv) -> StandInServer.Reply.page("Download the app"));
        s.route("GET", "/v1/courses/{course_id}/catalogs", (call, srv) -> {
            JSONObject catalogs = find(srv, "catalogs", call.params.get("course_id"));
            return catalogs == null ? notFound("catalog")
                    : StandInServer.Reply.json(bought(timed(catalogs), paidOrders(srv, call, Long.parseLong(call.params.get("course_id")))));
        });
        s.route("GET", "/v1/courses/{course_id}/open", (call, srv) ->
                StandInServer.Reply.json(isOpen(srv, call, Long.parseLong(call.params.get("course_id")))));
        s.route("GET", "/v1/livecourseschedules/recent", (call, srv) ->
                StandInServer.Reply.json(liveSchedules(srv, false)));
        s.route("GET", "/v1/specials/livecourseschedules", (call, srv) ->
                StandInServer.Reply.json(liveSchedules(srv, true)));
        s.route("GET", "/v1/specials/livecourseschedules/today", (call, srv) -> {
            JSONArray today = liveSchedules(srv, false);
            return StandInServer.Reply.json(new JSONObject().put("count", today.length())
                    .put("today_schedules", today).put("next_schedules", new JSONArray()));
        });
        s.route("GET", "/v1/livecourseschedules/{live_id}", (call, srv) -> {
            JSONObject live = find(srv, "live_details", call.params.get("live_id"));
            return live == null ? notFound("live course schedule") : StandInServer.Reply.json(timed(live));
        });
        s.route("GET", "/v1/kvalues", (call, srv) -> StandInServer.Reply.json(
                new JSONObject().put("value", "k" + call.query.getOrDefault("schedule_id", "0"))));
        s.route("GET", "/v1/enrolments", (call, srv) -> {
            List<JSONObject> items = new ArrayList<>();
            for (Object o : list(srv.seed(SEED).getJSONArray("enrolments"))) {
                if (((JSONObject) o).optLong("user_id") == HomeRoutes.userId(srv, call)) items.add((JSONObject) o);
            }
            // and once each course that the user's paid orders opened (a free order is paid at once)
            for (JSONObject order : new ArrayList<>(srv.stored("lesson_orders"))) {
                long id = order.optLong("course_id");
                JSONObject course = course(srv, id);
                if (course != null && !paidOrders(srv, call, id).isEmpty() && items.stream().noneMatch(e -> e.optLong("course_id") == id)) {
                    items.add(new JSONObject().put("user_id", HomeRoutes.userId(srv, call)).put("course_id", id)
                            .put("course_title", course.getString("title")).put("sub_title", course.optString("sub_title"))
                            .put("live_type", course.optInt("live_type")));
                }
            }
            return StandInServer.Reply.json(page(items, call));
        });
        s.route("GET", "/v1/specials/{special_id}/courses", (call, srv) -> {
            int type = Integer.parseInt(call.query.getOrDefault("course_type", "0"));
            List<JSONObject> items = new ArrayList<>();
            for (Object o : list(srv.seed(SEED).getJSONArray("courses"))) {
                JSONObject c = (JSONObject) o;
                if (type == 0 || c.optInt("type") == type) {
                    items.add(c);
                }
            }
            return StandInServer.Reply.json(page(items, call));
        });
        s.route("GET", "/v1/specials/{special_id}/cards", (call, srv) -> {
            List<JSONObject> items = new ArrayList<>();
            List<Object> cards = list(srv.seed(SEED).getJSONArray("cards"));
            cards.addAll(list(srv.seed(LessonDetailRoutes.SEED).getJSONArray("cards")));
            // the filter's wheels (FilterOptions): live_type 1 直播 keeps the live courses; order_type 1 最新 newest first
            // (the cards carry no time: by id), 2 最热 by buy_count, 3 免费 the cards whose price is 0
            int live = Integer.parseInt(call.query.getOrDefault("live_type", "0"));
            int order = Integer.parseInt(call.query.getOrDefault("order_type", "0"));
            for (Object o : cards) {
                JSONObject c = (JSONObject) o;
                if ((live != 1 || "live".equals(c.optString("business_tags"))) && (order != 3 || c.optInt("max_price") == 0)) items.add(c);
            }
            if (order == 1) items.sort((a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
            if (order == 2) items.sort((a, b) -> Integer.compare(b.optInt("buy_count"), a.optInt("buy_count")));
            return StandInServer.Reply.json(page(items, call));
        });
        s.route("GET", "/v1/accounts/balance", (call, srv) ->
                StandInServer.Reply.json(srv.seed(SEED).getJSONObject("balance").optInt(String.valueOf(HomeRoutes.userId(srv, call)))));
        s.route("GET", "/v1/usercoupons", (call, srv) -> {
            List<JSONObject> items = new ArrayList<>();
            long user = HomeRoutes.userId(srv, call);
            for (Object o : list(srv.seed(SEED).getJSONArray("coupons"))) {
                if (((JSONObject) o).optLong("user_id") == user) items.add(timed((JSONObject) o));
            }
            srv.stored("lesson_coupons").stream().filter(c -> c.optLong("user_id") == user).forEach(items::add);
            // a course's lookup (the pay dialog sends price, its coupon list pay_price) keeps the coupons
            // for all courses (limit_type 0) or ranged to that course, whose minimum the price reaches
            String course = call.query.get("course_id");
            int price = Integer.parseInt(call.query.getOrDefault("price", call.query.getOrDefault("pay_price", "0")));
            JSONObject ranges = srv.seed("seed-mine.json").getJSONObject("coupon_courses");
            if (course != null) {
                items.removeIf(c -> c.optInt("limit_price") > price || c.optInt("limit_type") != 0
                        && !HomeEntryRoutes.contains(ranges.optJSONArray(c.optString("coupon_id")), Integer.parseInt(course)));
            }
            return StandInServer.Reply.json(page(items, call));
        });
        s.route("POST", "/v1/usercoupons", (call, srv) -> {
            String code = call.query.getOrDefault("coupon_code", "");
            JSONObject coupon = srv.seed(SEED).getJSONObject("coupon_codes").optJSONObject(code);
            if (coupon == null) {
                return StandInServer.Reply.json(400, new JSONObject().put("code", "LESSON/COUPON_CODE_INVALID")
                        .put("message", "coupon code not found"));
            }
            long user = HomeRoutes.userId(srv, call);
            for (JSONObject used : srv.stored("lesson_coupons")) {
                if (used.optLong("user_id") == user && code.equals(used.optString("coupon_code"))) {
                    return StandInServer.Reply.json(400, new JSONObject().put("code", "LESSON/COUPON_CODE_USED")
                            .put("message", "该兑换码已兑换过"));
                }
            }
            srv.stored("lesson_coupons").add(timed(coupon).put("user_id", user).put("coupon_code", code));
            return StandInServer.Reply.json(new JSONObject().put("coupon_code", code)
                    .put("spin_word", coupon.optString("title")));
        });
        // orders are posted to the "/v2" host (createOrderRx) and to "/v1" (createOrder)
        StandInServer.Handler postOrder = (call, srv) -> {
            JSONObject request = call.json();
            List<JSONObject> orders = srv.stored("lesson_orders");
            // A free order is paid at once; one with an amount waits for the pay SDK (a charge of the
            // chosen channel), which never pays here, so it stays unpaid and does not open the course.
            double amount = request.optDouble("amount", 0);
            String id = "o" + (orders.size() + 1);
            JSONObject created = new JSONObject().put("order_id", id)
                    .put("order_status", amount > 0 ? 0 : 1).put("amount", amount)
                    .put("course_id", request.optLong("course_id", request.optLong("res_id")))
                    .put("res_sub_ids", request.optJSONArray("res_sub_ids") == null ? new JSONArray() : request.getJSONArray("res_sub_ids"))
                    .put("user_id", HomeRoutes.userId(srv, call));
            if (amount > 0) {
                // the charge of the channel the user chose; the pay SDK finds its component in raw/pay_channels
                created.put("simple_result", new JSONObject().put("ChargeInfo", new JSONObject()
                        .put("Channel", request.optString("pay_channel")).put("OrderNo", id)
                        .put("Amount", String.valueOf(amount)).put("PayParams", "{}")).toString());
            }
            orders.add(created);
            return StandInServer.Reply.json(created);
        };
        s.route("POST", "/v1/orders", postOrder);
        s.route("POST", "/v2/orders", postOrder);
        s.route("GET", "/v1/orders/{order_id}", (call, srv) -> {
            for (JSONObject order : srv.stored("lesson_orders")) {
                if (order.getString("order_id").equals(call.params.get("order_id"))) {
                    return StandInServer.Reply.json(order);
                }
            }
            return notFound("order");
        });
        s.route("POST", "/v3/user/getinformation", (call, srv) -> {
            // the signed-in user's own record with the survey's dimensions and that user's answers
            JSONObject info = MineRoutes.personalInfo(srv, call);
            if (info == null) {
                return StandInServer.Reply.json(new JSONObject().put("Code", 1).put("Message", "用户不存在"));
            }
            info.put("dimensions", srv.seed(SEED).getJSONObject("personal_info").getJSONArray("dimensions"));
            return StandInServer.Reply.json(new JSONObject().put("Code", 0).put("Data",
                    StartRoutes.withUserDimensions(info, HomeRoutes.userId(srv, call), srv)));
        });
    }

    /**
     * The seed's live schedules, each beginning "begin_in_hours" from now (server time, GMT+8); with the
     * live course's schedules too when asked, all by begin time.
     */
    private static JSONArray liveSchedules(StandInServer srv, boolean withLiveCourse) throws JSONException {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8"));
        JSONArray out = new JSONArray();
        List<Object> all = list(srv.seed(SEED).getJSONArray("live_schedules"));
        if (withLiveCourse) {
            all.addAll(list(srv.seed(LIVE_SEED).getJSONArray("live_schedules")));
        }
        all.sort(java.util.Comparator.comparingLong(o -> ((JSONObject) o).optLong("begin_in_hours")));
        for (Object o : all) {
            JSONObject live = new JSONObject(o.toString());
            long begin = System.currentTimeMillis() + live.optLong("begin_in_hours") * 3600_000L;
            out.put(live.put("begin_time", f.format(new java.util.Date(begin))));
        }
        return out;
    }

    /** An entry of a keyed seed section, from the lesson seed or else the live course seed. */
    private static JSONObject find(StandInServer srv, String section, String key) throws JSONException {
        JSONObject found = srv.seed(SEED).getJSONObject(section).optJSONObject(key);
        found = found != null ? found : srv.seed(LessonDetailRoutes.SEED).optJSONObject(section) == null ? null
                : srv.seed(LessonDetailRoutes.SEED).getJSONObject(section).optJSONObject(key);
        return found != null ? found : srv.seed(LIVE_SEED).getJSONObject(section).optJSONObject(key);
    }

    /**
     * A copy in which every object with "begin_in_hours" gets a begin_time that many hours from now and
     * an end_time "duration" minutes later (server time, GMT+8), so a live lesson is on when asked.
     */
    static JSONObject timed(JSONObject seed) throws JSONException {
        JSONObject copy = new JSONObject(seed.toString());
        stamp(copy);
        return copy;
    }

    private static void stamp(Object node) throws JSONException {
        if (node instanceof JSONArray) {
            for (Object o : list((JSONArray) node)) {
                stamp(o);
            }
        } else if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            if (o.has("begin_in_hours")) {
                java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US);
                f.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8"));
                long begin = System.currentTimeMillis() + o.getLong("begin_in_hours") * 3600_000L;
                o.put("begin_time", f.format(new java.util.Date(begin)));
                o.put("end_time", f.format(new java.util.Date(begin + o.optLong("duration") * 60_000L)));
            }
            for (java.util.Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                stamp(o.get(keys.next()));
            }
        }
    }

    private static JSONObject course(StandInServer srv, long id) throws JSONException {
        List<Object> all = list(srv.seed(SEED).getJSONArray("courses"));
        all.addAll(list(srv.seed(LIVE_SEED).getJSONArray("courses")));
        all.addAll(list(srv.seed(LessonDetailRoutes.SEED).getJSONArray("courses")));
        for (Object o : all) {
            JSONObject c = (JSONObject) o;
            if (c.getLong("id") == id) {
                return c;
            }
        }
        return null;
    }

    /**
     * A course is open to the signed-in user when the seed enrols that user, given as open by its seed (the
     * live course) or ordered and paid here by the user.
     */
    private static boolean isOpen(StandInServer srv, StandInServer.Call call, long id) throws Exception {
        for (Object o : list(srv.seed(SEED).getJSONArray("enrolments"))) {
            if (((JSONObject) o).optLong("course_id") == id && ((JSONObject) o).optLong("user_id") == HomeRoutes.userId(srv, call)) {
                return true;
            }
        }
        JSONObject course = course(srv, id);
        return course != null && course.optBoolean("is_open") || !paidOrders(srv, call, id).isEmpty();
    }

    /** The lesson of the signed-in user's last study progress posted for the course (its 上次学到), or null. */
    private static JSONObject lastView(StandInServer srv, StandInServer.Call call, long id) throws Exception {
        long user = HomeRoutes.userId(srv, call);
        JSONObject last = null;
        for (JSONObject progress : new ArrayList<>(srv.stored("progresses"))) {
            if (progress.optLong("course_id") == id && progress.optLong("user_id") == user) last = progress;
        }
        return last == null ? null : new JSONObject().put("resource_id", last.optLong("resource_id"))
                .put("res_id", last.optLong("resource_id")).put("res_title", last.optString("resource_name"))
                .put("res_type", last.optInt("resource_type"));
    }

    /** The signed-in user's paid orders of the course. */
    private static List<JSONObject> paidOrders(StandInServer srv, StandInServer.Call call, long id) throws Exception {
        long user = HomeRoutes.userId(srv, call);
        List<JSONObject> paid = new ArrayList<>();
        for (JSONObject order : new ArrayList<>(srv.stored("lesson_orders"))) {
            if (order.optLong("course_id") == id && order.optInt("order_status") == 1 && order.optLong("user_id") == user) {
                paid.add(order);
            }
        }
        return paid;
    }

    /**
     * The catalog with its chapters marked bought (has_buy 1) that a paid order holds: the chapters
     * it names, or all of them for an order of the whole course (no chapter, or chapter 0).
     */
    private static JSONObject bought(JSONObject catalog, List<JSONObject> orders) throws JSONException {
        JSONArray children = catalog.optJSONArray("children_list");
        for (int i = 0; children != null && i < children.length(); i++) {
            JSONObject chapter = children.getJSONObject(i);
            for (JSONObject order : orders) {
                String ids = "," + order.getJSONArray("res_sub_ids").join(",") + ",";
                if (ids.equals(",,") || ids.contains(",0,") || ids.contains("," + chapter.optLong("id") + ",")) {
                    chapter.put("has_buy", 1);
                }
            }
            bought(chapter, orders);
        }
        return catalog;
    }

    private static List<Object> list(JSONArray array) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.opt(i));
        }
        return out;
    }

    private static JSONObject page(List<JSONObject> items, StandInServer.Call call) throws JSONException {
        int size = Integer.parseInt(call.query.getOrDefault("page_size", "20"));
        int no = Integer.parseInt(call.query.getOrDefault("page_no", "1"));
        JSONArray page = new JSONArray();
        for (int i = Math.max(0, (no - 1) * size); i < items.size() && page.length() < size; i++) {
            page.put(items.get(i));
        }
        return new JSONObject().put("items", page).put("count", items.size());
    }

    private static StandInServer.Reply notFound(String what) throws JSONException {
        return StandInServer.Reply.json(404, new JSONObject().put("code", "LESSON/NOT_FOUND").put("message", what + " not found"));
    }
}
