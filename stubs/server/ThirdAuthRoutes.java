/*
 * Stand-in for third-party sign-in: QQ's sign-in service, which the QQ SDK stand-in
 * (com.tencent.tauth.Tencent) asks for a token; the account server's third_tokens, which signs a
 * QQ account in as the account-server user it is joined to (a new user at its first sign-in); the
 * app server's /user/thirdlogin (is the signed-in third-party account bound to a mobile or e-mail)
 * and /thirdaccounts/actions/bind_mobile (binds a mobile, checked against the SMS code sent to it).
 * Seeds in seed-third-auth.json; tokens given out, sign-ins, new joins and bound mobiles are kept.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class ThirdAuthRoutes {

    static final String SEED = "seed-third-auth.json";
    /** QQ tokens given out: openid, access_token, client_id. */
    public static final String QQ_TOKENS = "qq_tokens";
    /** Third-party sign-ins as posted to third_tokens. */
    public static final String THIRD_LOGINS = "third_logins";
    /** Third-party accounts joined to a user at their first sign-in: source_plat, open_id, user_id. */
    public static final String THIRD_ACCOUNTS = "third_accounts";
    /** Mobiles bound: user_id, mobile. */
    public static final String BOUND_MOBILES = "third_bound_mobiles";

    private ThirdAuthRoutes() {
    }

    public static void register(StandInServer s) {
        s.route("GET", "/qq/oauth2.0/authorize", (call, srv) -> {
            JSONArray users = srv.seed(SEED).getJSONArray("qq_users");
            JSONObject user = users.getJSONObject(0);
            for (int i = 0; i < users.length(); i++) {
                if (users.getJSONObject(i).getString("account").equals(call.query.get("account"))) {
                    user = users.getJSONObject(i);
                }
            }
            JSONObject token = new JSONObject().put("openid", user.getString("openid"))
                    .put("access_token", "QQAT" + UUID.randomUUID().toString().replace("-", ""))
                    .put("client_id", call.query.getOrDefault("client_id", ""));
            srv.stored(QQ_TOKENS).add(token);
            return StandInServer.Reply.json(new JSONObject(token.toString()).put("ret", 0).put("expires_in", 7776000));
        });
        s.route("POST", "/v0.93/third_tokens", (call, srv) -> {
            JSONObject body = call.json();
            srv.stored(THIRD_LOGINS).add(body);
            String plat = body.optString("source_plat");
            String openId = body.optString("open_id");
            if ("qq".equals(plat) && !issuedQqToken(srv, openId, body.optString("third_access_token"))) {
                return StandInServer.Reply.json(400, new JSONObject().put("code", "UC/THIRD_TOKEN_INVALID")
                        .put("message", "third access token invalid"));
            }
            JSONObject account = thirdAccount(srv, "open_id", openId, plat);
            if (account == null) {
                long uid = 30000 + srv.stored(THIRD_ACCOUNTS).size() + 1;
                srv.stored(UcRoutes.USERS).add(new JSONObject().put("user_id", uid).put("user_name", plat + "_" + openId)
                        .put("nick_name", plat + uid));
                account = new JSONObject().put("source_plat", plat).put("open_id", openId).put("user_id", uid);
                srv.stored(THIRD_ACCOUNTS).add(account);
            }
            return StandInServer.Reply.json(UcRoutes.issue(srv, account.getLong("user_id")));
        });
        s.route("GET", "/user/thirdlogin", (call, srv) -> {
            long uid = userId(srv, call);
            if (thirdAccount(srv, "user_id", String.valueOf(uid), call.query.get("thirdAccountType")) == null) {
                return StandInServer.Reply.json(new JSONObject().put("Code", 1).put("Message", "不是第三方账号"));
            }
            JSONObject user = UcRoutes.findUser(srv, "user_id", String.valueOf(uid));
            String mobile = user.optString("mobile");
            String email = user.optString("email");
            JSONObject data = new JSONObject().put("Mobile", mobile).put("Email", email)
                    .put("IsBind", !mobile.isEmpty() || !email.isEmpty());
            return StandInServer.Reply.json(new JSONObject().put("Code", 0).put("Data", data));
        });
        s.route("POST", "/thirdaccounts/actions/bind_mobile", (call, srv) -> {
            JSONObject body = call.json();
            String mobile = body.optString("mobile");
            JSONObject user = UcRoutes.findUser(srv, "user_id", String.valueOf(userId(srv, call)));
            if (user == null) {
                return StandInServer.Reply.json(401, new JSONObject().put("message", "未登录"));
            }
            if (!smsSent(srv, mobile) || !srv.seed(UcRoutes.SEED).getString("sms_code").equals(body.optString("sms_code"))) {
                return StandInServer.Reply.json(400, new JSONObject().put("message", "验证码错误"));
            }
            if (UcRoutes.findUser(srv, "mobile", mobile) != null) {
                return StandInServer.Reply.json(400, new JSONObject().put("message", "该手机号已被绑定"));
            }
            user.put("mobile", mobile);
            srv.stored(BOUND_MOBILES).add(new JSONObject().put("user_id", user.getLong("user_id")).put("mobile", mobile));
            // no content: a JSON null, which the app's converter reads as its Void
            return new StandInServer.Reply(200, "application/json", "null".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
    }

    private static boolean issuedQqToken(StandInServer srv, String openId, String token) throws Exception {
        for (JSONObject t : copy(srv.stored(QQ_TOKENS))) {
            if (t.getString("openid").equals(openId) && t.getString("access_token").equals(token)) {
                return true;
            }
        }
        return false;
    }

    private static boolean smsSent(StandInServer srv, String mobile) {
        for (JSONObject sms : copy(srv.stored(UcRoutes.SMSES))) {
            if (mobile.equals(sms.optString("mobile"))) {
                return true;
            }
        }
        return false;
    }

    /** The seeded or joined third-party account of the platform whose field has the value. */
    private static JSONObject thirdAccount(StandInServer srv, String key, String value, String plat) throws Exception {
        List<JSONObject> all = copy(srv.stored(THIRD_ACCOUNTS));
        JSONArray seeded = srv.seed(SEED).getJSONArray("third_accounts");
        for (int i = 0; i < seeded.length(); i++) {
            all.add(seeded.getJSONObject(i));
        }
        for (JSONObject account : all) {
            if (account.getString("source_plat").equals(plat) && String.valueOf(account.get(key)).equals(value)) {
                return account;
            }
        }
        return null;
    }

    /** The account id of the request's bearer token: Authorization: Bearer "token". */
    private static long userId(StandInServer srv, StandInServer.Call call) throws Exception {
        String token = call.headers.getOrDefault("authorization", "").replace("Bearer", "").replace("\"", "").trim();
        JSONObject issued = UcRoutes.findToken(srv, "access_token", token);
        return issued == null ? 0L : Long.parseLong(issued.getString("user_id"));
    }

    private static List<JSONObject> copy(List<JSONObject> items) {
        synchronized (items) {
            return new ArrayList<>(items);
        }
    }
}
