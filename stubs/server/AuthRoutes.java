/*
 * Stand-in for the account (AUC) server that com.nd.hy.android.auth talks to, and for the error-log
 * collector of com.nd.hy.android.error.log. Answers in the server's envelope {"Code", "Message",
 * "Data"}; Code 0 is success. Users who register are kept (stored "auth.users") and can log in;
 * tokens it issues are kept (stored "auth.tokens") so refresh and the token check see them.
 * Passwords come RSA-encrypted with the app's public key, whose private half is not here: a login
 * checks that the account exists and that an encrypted password block came with it.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Base64;
import java.util.Map;
import java.util.UUID;

public final class AuthRoutes {

    private static final String SEED = "seed-auth.json";

    private AuthRoutes() {
    }

    public static void register(StandInServer s) {
        s.route("POST", "/v1/oauth/token", AuthRoutes::token);
        s.route("GET", "/v1/oauth/servertime", (call, srv) ->
                ok(new JSONObject().put("Now", "/Date(" + System.currentTimeMillis() + "+0800)/")));
        s.route("GET", "/v1/oauth/token/verifycode", AuthRoutes::verifyCode);
        s.route("GET", "/v1/user/register/verifycode", AuthRoutes::verifyCode);
        s.route("POST", "/v1/user/mobileverifycode/send", (call, srv) -> ok(null));
        s.route("POST", "/v1/user/register", AuthRoutes::registerUser);
        s.route("GET", "/v1/user/me", (call, srv) -> {
            JSONObject token = findToken(srv, "access_token", call.query.get("accessToken"));
            return token == null ? fail(401, "invalid_token", null) : ok(new JSONObject().put("IsCanModifyPwd", true));
        });
        s.route("GET", "/v1/oauth/valid", (call, srv) -> {
            JSONObject token = findToken(srv, "access_token", call.query.get("accessToken"));
            return token == null ? fail(401, "invalid_token", null) : ok(grant(token, srv));
        });
        // error log collector (ErrorLogConfig.uploadUrl) and the DNS trace NetMonitor asks
        // (the app's start hands the error log AppConfig.logHost + "/v1/errorlog/upload")
        StandInServer.Handler errorLog = (call, srv) -> {
            JSONObject record = new JSONObject(call.body);
            record.put("_gzip", "gzip".equalsIgnoreCase(call.headers.get("content-encoding")));
            srv.stored("errorlog.uploads").add(record);
            return ok(null);
        };
        s.route("POST", "/v1/errorlog/upload", errorLog);
        s.route("POST", "/log/v1/errorlog/upload", errorLog);
        s.route("GET", "/getdns.php", (call, srv) -> StandInServer.Reply.json(srv.seed(SEED).getJSONObject("dns")));
    }

    private static StandInServer.Reply token(StandInServer.Call call, StandInServer srv) throws Exception {
        Map<String, String> form = call.form();
        srv.stored("auth.token.requests").add(new JSONObject(form));
        String grantType = form.get("grant_type");
        if (grantType == null && "code".equals(form.get("response_type"))) {
            JSONObject user = findUser(srv, form.get("username"));
            if (user == null || !isEncryptedPassword(form.get("password"))) {
                return fail(400007, "帐号或密码错误", verifyPicture(srv));
            }
            String code = "code-" + UUID.randomUUID();
            srv.stored("auth.codes").add(new JSONObject().put("code", code).put("user_id", user.getLong("user_id")));
            return ok(new JSONObject().put("code", code));
        }
        switch (String.valueOf(grantType)) {
            case "password": {
                JSONObject user = findUser(srv, form.get("username"));
                if (user == null || !isEncryptedPassword(form.get("password"))) {
                    return fail(400007, "帐号或密码错误", verifyPicture(srv));
                }
                return ok(grant(issue(srv, user.getLong("user_id")), srv));
            }
            case "client_credentials":
                return ok(grant(issue(srv, 0), srv));
            case "refresh_token": {
                JSONObject old = findToken(srv, "refresh_token", form.get("refresh_token"));
                if (old == null) {
                    return fail(400, "invalid_request", null);
                }
                srv.stored("auth.tokens").remove(old);
                return ok(grant(issue(srv, old.getLong("user_id")), srv));
            }
            case "authorization_code": {
                for (JSONObject c : srv.stored("auth.codes")) {
                    if (c.getString("code").equals(form.get("code"))) {
                        srv.stored("auth.codes").remove(c);
                        return ok(grant(issue(srv, c.getLong("user_id")), srv));
                    }
                }
                return fail(400, "invalid_request", null);
            }
            case "thirdtoken":
                return ok(grant(issue(srv, 0), srv));
            default:
                return fail(400, "unsupported_grant_type", null);
        }
    }

    private static StandInServer.Reply registerUser(StandInServer.Call call, StandInServer srv) throws Exception {
        Map<String, String> form = call.form();
        if (findToken(srv, "access_token", form.get("access_token")) == null) {
            return fail(401, "invalid_token", null);
        }
        String userName = form.get("userName");
        if (userName == null || userName.isEmpty() || !isEncryptedPassword(form.get("password"))) {
            return fail(400, "invalid_param", null);
        }
        if (findUser(srv, userName) != null) {
            return fail(400101, "帐号已存在", null);
        }
        long userId = 200000 + srv.stored("auth.users").size() + 1;
        srv.stored("auth.users").add(new JSONObject().put("userName", userName)
                .put("password", form.get("password")).put("email", form.get("email")).put("user_id", userId));
        return ok(grant(issue(srv, userId), srv));
    }

    private static StandInServer.Reply verifyCode(StandInServer.Call call, StandInServer srv) throws JSONException {
        return ok(verifyPicture(srv));
    }

    private static JSONObject verifyPicture(StandInServer srv) throws JSONException {
        return new JSONObject().put("SessionId", "session-" + UUID.randomUUID())
                .put("Image", srv.seed(SEED).getString("verify_image"));
    }

    /** An RSA block (base64 of the 64-byte modulus) as EncryptUtil sends it. */
    private static boolean isEncryptedPassword(String password) {
        try {
            return password != null && Base64.getMimeDecoder().decode(password).length == 64;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static JSONObject findUser(StandInServer srv, String userName) throws JSONException {
        if (userName == null) {
            return null;
        }
        JSONArray seeded = srv.seed(SEED).getJSONArray("users");
        for (int i = 0; i < seeded.length(); i++) {
            if (userName.equals(seeded.getJSONObject(i).getString("userName"))) {
                return seeded.getJSONObject(i);
            }
        }
        for (JSONObject u : srv.stored("auth.users")) {
            if (userName.equals(u.getString("userName"))) {
                return u;
            }
        }
        return null;
    }

    /** A token the server issued (or seeded) and that has not lapsed. */
    private static JSONObject findToken(StandInServer srv, String kind, String value) throws JSONException {
        if (value == null) {
            return null;
        }
        JSONObject found = null;
        JSONArray seeded = srv.seed(SEED).getJSONArray("tokens");
        for (int i = 0; i < seeded.length(); i++) {
            if (value.equals(seeded.getJSONObject(i).getString(kind))) {
                found = seeded.getJSONObject(i);
            }
        }
        for (JSONObject t : srv.stored("auth.tokens")) {
            if (value.equals(t.getString(kind))) {
                found = t;
            }
        }
        return found != null && found.getLong("expires_at") > System.currentTimeMillis() ? found : null;
    }

    private static JSONObject issue(StandInServer srv, long userId) throws JSONException {
        JSONObject token = new JSONObject()
                .put("access_token", "at-" + UUID.randomUUID())
                .put("refresh_token", "rt-" + UUID.randomUUID())
                .put("user_id", userId)
                .put("expires_at", System.currentTimeMillis() + srv.seed(SEED).getLong("expire_in") * 1000);
        srv.stored("auth.tokens").add(token);
        return token;
    }

    private static JSONObject grant(JSONObject token, StandInServer srv) throws JSONException {
        return new JSONObject()
                .put("access_token", token.getString("access_token"))
                .put("refresh_token", token.getString("refresh_token"))
                .put("expire_in", srv.seed(SEED).getLong("expire_in"))
                .put("client_id", 0)
                .put("user_id", token.getLong("user_id"))
                .put("scope", "");
    }

    private static StandInServer.Reply ok(Object data) throws JSONException {
        return StandInServer.Reply.json(new JSONObject().put("Code", 0).put("Message", "")
                .put("Data", data == null ? JSONObject.NULL : data));
    }

    private static StandInServer.Reply fail(int code, String message, Object data) throws JSONException {
        return StandInServer.Reply.json(new JSONObject().put("Code", code).put("Message", message)
                .put("Data", data == null ? JSONObject.NULL : data));
    }
}
