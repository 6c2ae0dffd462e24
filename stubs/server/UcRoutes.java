/*
 * Stand-in for the account (UC) server, the captcha service and the content-service avatar session
 * that com.nd.smartcan.accountclient calls. Users, organisations and nodes come from
 * seed-account.json; registered users, issued tokens and sent SMS codes are kept in the server's store,
 * so a user who registers can log in. Signed requests carry "Authorization: MAC id=..,nonce=..,mac=.."
 * which is checked against the token's mac key; an expired token answers 401 UC/AUTH_TOKEN_EXPIRED.
 * Login sessions given out are kept: a login that names one carries its login name and password
 * DES-encrypted with the session key and gets mac_key, user_id (passport_id, user_items) back
 * encrypted the same way; an unknown session answers UC/SESSION_EXPIRED. When the seed sets
 * identify_code_required, a session login needs the code of the session's last identify-code image.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class UcRoutes {

    static final String SEED = "seed-account.json";
    /** Identify codes shown: session_id, code (the newest counts). */
    public static final String IDENTIFY_CODES = "uc_identify_codes";
    /** Issued tokens: access_token, refresh_token, mac_key, user_id, expired. */
    public static final String TOKENS = "uc_tokens";
    /** Users registered through the app. */
    public static final String USERS = "uc_users";
    public static final String SMSES = "uc_smses";
    /** Login sessions given out: session_id, session_key. */
    public static final String SESSIONS = "uc_sessions";
    /** Logins made in a session: session_id and the decrypted login_name. */
    public static final String SESSION_LOGINS = "uc_session_logins";
    /** The encrypted fields of a login reply in a session. */
    private static final String[] SESSION_REPLY_FIELDS = {"mac_key", "user_id", "passport_id", "user_items"};

    private static final String UC = "/v0.93/";
    private static final Pattern MAC_HEADER = Pattern.compile("id=\"([^\"]*)\",\\s*nonce=\"([^\"]*)\",\\s*mac=\"([^\"]*)\"");

    private UcRoutes() {
    }

    public static void register(StandInServer s) {
        s.route("POST", UC + "tokens", (call, srv) -> login(srv, call.json()));
        s.route("POST", UC + "tokens/{refresh}/actions/refresh", (call, srv) -> refresh(srv, call.params.get("refresh")));
        // The refresh token in the path is ignored and no kept token is changed in this stub, so a
        // refresh token sent here still works with the refresh route afterwards; the account
        // server revokes it.
        s.route("DELETE", UC + "refresh_tokens/{refresh}", (call, srv) -> StandInServer.Reply.json(new JSONObject()));
        s.route("GET", UC + "server/time", (call, srv) -> StandInServer.Reply.json(new JSONObject().put("server_time", time(new Date()))));
        s.route("POST", UC + "session", (call, srv) -> {
            // the seed may ask for the identify code; by default it is not required
            JSONObject session = new JSONObject().put("session_id", UUID.randomUUID().toString())
                    .put("session_key", "12345678")
                    .put("identify_code_required", srv.seed(SEED).optBoolean("identify_code_required"));
            srv.stored(SESSIONS).add(session);
            return StandInServer.Reply.json(new JSONObject(session.toString()));
        });
        s.route("GET", UC + "sessions/{session_id}/identify_code", (call, srv) -> identifyCodeImage(srv, call.params.get("session_id")));
        s.route("POST", UC + "smses", (call, srv) -> {
            // The request is only kept and no SMS is sent in this stub. Any code the app later
            // checks is matched against the single sms_code in the seed.
            srv.stored(SMSES).add(call.json());
            return StandInServer.Reply.json(new JSONObject());
        });
        s.route("POST", UC + "users", (call, srv) -> registerUser(srv, call.json()));
        s.route("POST", UC + "sms_tokens", (call, srv) -> smsLogin(srv, call.json()));
        s.route("PUT", UC + "users/password/actions/reset", (call, srv) -> resetPassword(srv, call.json()));
        // The user_id in the path is ignored in this stub. Every signed caller gets the seed's
        // whole roles list, where the account server answers with that user's roles.
        s.route("GET", UC + "users/{user_id}/roles", (call, srv) -> signed(srv, call, () -> {
            JSONObject roles = new JSONObject().put("items", srv.seed(SEED).getJSONArray("roles"));
            return StandInServer.Reply.json(roles);
        }));
        // The org SDK (com.nd.uc.account UcOrgManager) reads these under the plain UC address, the
        // client's own DAOs under the versioned one.
        for (String base : new String[]{"/", UC}) {
            registerDirectory(s, base);
        }
        s.route("GET", "/v0.1/csession/avatar", (call, srv) -> StandInServer.Reply.json(new JSONObject()
                .put("session", UUID.randomUUID().toString()).put("path", "/avatar")));
        s.route("POST", "/captcha/v0.1/character", (call, srv) -> StandInServer.Reply.json(new JSONObject()
                .put("t", UUID.randomUUID().toString()).put("url", srv.url() + "/captcha/v0.1/character.png")));
    }

    private static void registerDirectory(StandInServer s, String base) {
        // user search by name, paged with $offset/$limit
        s.route("GET", base + "users", (call, srv) -> {
            String key = call.query.getOrDefault("$key", "").toLowerCase(Locale.ROOT);
            int offset = Integer.parseInt(call.query.getOrDefault("$offset", "0"));
            int limit = Integer.parseInt(call.query.getOrDefault("$limit", "20"));
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject user : allUsers(srv)) {
                if (user.optString("nick_name").toLowerCase(Locale.ROOT).contains(key)
                        || user.optString("user_name").toLowerCase(Locale.ROOT).contains(key)) {
                    found.add(publicUser(user));
                }
            }
            JSONArray items = new JSONArray();
            for (int i = offset; i < found.size() && i < offset + limit; i++) {
                items.put(found.get(i));
            }
            return StandInServer.Reply.json(new JSONObject().put("items", items).put("count", found.size()));
        });
        s.route("GET", base + "users/{user_id}", (call, srv) -> {
            JSONObject user = findUser(srv, "user_id", call.params.get("user_id"));
            return user == null ? error(404, "UC/USER_NOT_EXIST", "user not found") : StandInServer.Reply.json(publicUser(user));
        });
        s.route("GET", base + "organizations/{org_id}", (call, srv) -> {
            JSONObject org = find(srv.seed(SEED).getJSONArray("orgs"), "org_id", call.params.get("org_id"));
            return org == null ? error(404, "UC/ORG_NOT_EXIST", "org not found") : StandInServer.Reply.json(org);
        });
        s.route("GET", base + "organizations/{org_id}/orgnodes/{node_id}", (call, srv) -> {
            // The org_id in the path is ignored in this stub. A node is found by node_id alone,
            // even when it belongs to another organisation.
            JSONObject node = find(srv.seed(SEED).getJSONArray("nodes"), "node_id", call.params.get("node_id"));
            return node == null ? error(404, "UC/NODE_NOT_EXIST", "node not found") : StandInServer.Reply.json(node);
        });
        s.route("GET", base + "organizations/{org_id}/orgnodes/{node_id}/users", (call, srv) -> {
            JSONArray items = new JSONArray();
            for (JSONObject user : allUsers(srv)) {
                if (call.params.get("node_id").equals(String.valueOf(user.optLong("node_id")))) {
                    items.put(publicUser(user));
                }
            }
            return StandInServer.Reply.json(new JSONObject().put("items", items).put("count", items.length()));
        });
        s.route("GET", base + "organizations/{org_id}/orgnodes/{node_id}/orgnodes", (call, srv) -> {
            JSONArray items = new JSONArray();
            JSONArray nodes = srv.seed(SEED).getJSONArray("nodes");
            for (int i = 0; i < nodes.length(); i++) {
                if (call.params.get("node_id").equals(String.valueOf(nodes.getJSONObject(i).optLong("parent_id")))) {
                    items.put(nodes.getJSONObject(i));
                }
            }
            return StandInServer.Reply.json(new JSONObject().put("items", items).put("count", items.length()));
        });
    }

    private static StandInServer.Reply login(StandInServer srv, JSONObject body) throws Exception {
        String key = null;
        if (body.has("session_id")) {
            JSONObject session = findStored(srv, SESSIONS, "session_id", body.getString("session_id"));
            if (session == null) {
                return error(400, "UC/SESSION_EXPIRED", "session expired");
            }
            key = session.getString("session_key");
            body.put("login_name", des(Cipher.DECRYPT_MODE, key, body.optString("login_name")));
            body.put("password", des(Cipher.DECRYPT_MODE, key, body.optString("password")));
            srv.stored(SESSION_LOGINS).add(new JSONObject().put("session_id", body.getString("session_id"))
                    .put("login_name", body.getString("login_name")));
            // when the seed asks for the identify code, a session login needs the one its last image showed
            if (srv.seed(SEED).optBoolean("identify_code_required")) {
                JSONObject shown = findStored(srv, IDENTIFY_CODES, "session_id", body.getString("session_id"));
                if (body.optString("identify_code").isEmpty()) {
                    return error(400, "UC/IDENTIFY_CODE_REQUIRED", "identify code required");
                }
                if (shown == null || !shown.getString("code").equalsIgnoreCase(body.optString("identify_code"))) {
                    return error(400, "UC/IDENTIFY_CODE_INVALID", "identify code invalid");
                }
            }
        }
        String name = body.optString("login_name");
        JSONObject user = findUser(srv, "user_name", name);
        if (user == null) {
            user = findUser(srv, "mobile", name);
        }
        if (user == null) {
            return error(400, "UC/ACCOUNT_NOT_EXIST", "account not exist");
        }
        if (!user.optString("password").equals(body.optString("password"))) {
            return error(400, "UC/PASSWORD_NOT_CORRECT", "password not correct");
        }
        JSONObject reply = issue(srv, user.getLong("user_id"));
        for (String field : SESSION_REPLY_FIELDS) {
            if (key != null && !reply.optString(field).isEmpty()) {
                reply.put(field, des(Cipher.ENCRYPT_MODE, key, reply.optString(field)));
            }
        }
        return StandInServer.Reply.json(reply);
    }

    /** A new identify code for the session, kept, and its image as a PNG. */
    private static StandInServer.Reply identifyCodeImage(StandInServer srv, String sessionId) throws Exception {
        String code = String.valueOf(1000 + new java.util.Random().nextInt(9000));
        srv.stored(IDENTIFY_CODES).add(new JSONObject().put("session_id", sessionId).put("code", code));
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(80, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(java.awt.Color.DARK_GRAY);
        try {
            g.drawString(code, 20, 20);
        } catch (Throwable noFonts) {
            // a machine without fonts gets the blank image; the code is still checked
        }
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return new StandInServer.Reply(200, "image/png", png.toByteArray());
    }

    /** DES with the session key, the text Base64 when encrypted, as the client's DesUtil does. */
    private static String des(int mode, String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static StandInServer.Reply refresh(StandInServer srv, String refreshToken) throws Exception {
        JSONObject old = findToken(srv, "refresh_token", refreshToken);
        if (old == null || old.optBoolean("used")) {
            return error(401, "UC/AUTH_INVALID_TOKEN", "refresh token invalid");
        }
        old.put("used", true).put("expired", true);
        return StandInServer.Reply.json(issue(srv, old.getLong("user_id")));
    }

    private static StandInServer.Reply registerUser(StandInServer srv, JSONObject body) throws Exception {
        String mobile = body.optString("mobile");
        if (findUser(srv, "mobile", mobile) != null) {
            return error(400, "UC/PHONE_HAS_REGISTER", "phone has registered");
        }
        // The code is checked against the one seeded sms_code in this stub, whichever mobile it
        // was sent to and whether or not an SMS was asked for, where the account server checks the
        // code it sent to that mobile.
        if (!srv.seed(SEED).getString("sms_code").equals(body.optString("mobile_code"))) {
            return error(400, "UC/SMS_INVALID", "sms code invalid");
        }
        long uid = 20000 + srv.stored(USERS).size() + 1;
        JSONObject user = new JSONObject(body.toString()).put("user_id", uid);
        user.put("user_name", body.optString("user_name", mobile));
        srv.stored(USERS).add(user);
        JSONObject reply = issue(srv, uid);
        JSONObject pub = publicUser(user);
        for (java.util.Iterator<String> keys = pub.keys(); keys.hasNext(); ) {
            String key = keys.next();
            reply.put(key, pub.get(key));
        }
        return StandInServer.Reply.json(201, reply);
    }

    private static StandInServer.Reply smsLogin(StandInServer srv, JSONObject body) throws Exception {
        JSONObject user = findUser(srv, "mobile", body.optString("mobile"));
        if (user == null) {
            return error(400, "UC/ACCOUNT_NOT_EXIST", "account not exist");
        }
        if (!srv.seed(SEED).getString("sms_code").equals(body.optString("mobile_code"))) {
            return error(400, "UC/SMS_INVALID", "sms code invalid");
        }
        return StandInServer.Reply.json(issue(srv, user.getLong("user_id")));
    }

    private static StandInServer.Reply resetPassword(StandInServer srv, JSONObject body) throws Exception {
        JSONObject user = findUser(srv, "mobile", body.optString("mobile"));
        if (user == null) {
            return error(400, "UC/ACCOUNT_NOT_EXIST", "account not exist");
        }
        if (!srv.seed(SEED).getString("sms_code").equals(body.optString("mobile_code"))) {
            return error(400, "UC/SMS_INVALID", "sms code invalid");
        }
        user.put("password", body.optString("new_password"));
        return StandInServer.Reply.json(new JSONObject());
    }

    /** Runs the handler only for a request signed with a live token's mac key. */
    private static StandInServer.Reply signed(StandInServer srv, StandInServer.Call call, Body ok) throws Exception {
        String auth = call.headers.get("authorization");
        Matcher m = auth == null ? null : MAC_HEADER.matcher(auth);
        if (m == null || !m.find()) {
            return error(401, "UC/AUTH_DENIED", "authorization required");
        }
        JSONObject token = findToken(srv, "access_token", m.group(1));
        if (token == null) {
            return error(401, "UC/AUTH_INVALID_TOKEN", "token invalid");
        }
        if (token.optBoolean("expired")) {
            return error(401, "UC/AUTH_TOKEN_EXPIRED", "token expired");
        }
        String host = call.headers.getOrDefault("host", "");
        String uri = call.path + (call.query.isEmpty() ? "" : "?" + rawQuery(call));
        String base = m.group(2) + "\n" + call.method + "\n" + uri + "\n" + host + "\n";
        if (!hmac(base, token.getString("mac_key")).equals(m.group(3))) {
            return error(401, "UC/MAC_SIGN_INVALID", "mac sign invalid");
        }
        return ok.reply();
    }

    private interface Body {
        StandInServer.Reply reply() throws Exception;
    }

    private static String rawQuery(StandInServer.Call call) {
        StringBuilder sb = new StringBuilder();
        call.query.forEach((k, v) -> sb.append(sb.length() == 0 ? "" : "&").append(k).append('=').append(v));
        return sb.toString();
    }

    static String hmac(String base, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
    }

    static JSONObject issue(StandInServer srv, long uid) throws Exception {
        Date now = new Date();
        JSONObject token = new JSONObject()
                .put("user_id", String.valueOf(uid))
                .put("access_token", "AT" + UUID.randomUUID().toString().replace("-", ""))
                .put("refresh_token", "RT" + UUID.randomUUID().toString().replace("-", ""))
                .put("mac_key", UUID.randomUUID().toString().replace("-", "").substring(0, 16))
                .put("mac_algorithm", "hmac-sha-256")
                .put("expires_at", time(new Date(now.getTime() + 7L * 24 * 3600 * 1000)))
                .put("server_time", time(now));
        srv.stored(TOKENS).add(token);
        JSONObject reply = new JSONObject(token.toString());
        return reply;
    }

    private static StandInServer.Reply error(int status, String code, String message) throws Exception {
        return StandInServer.Reply.json(status, new JSONObject().put("code", code).put("message", message)
                .put("request_id", UUID.randomUUID().toString()).put("server_time", time(new Date())));
    }

    static String time(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(date);
    }

    static List<JSONObject> allUsers(StandInServer srv) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        JSONArray seeded = srv.seed(SEED).getJSONArray("users");
        for (int i = 0; i < seeded.length(); i++) {
            all.add(seeded.getJSONObject(i));
        }
        synchronized (srv.stored(USERS)) {
            all.addAll(srv.stored(USERS));
        }
        return all;
    }

    static JSONObject findUser(StandInServer srv, String key, String value) throws Exception {
        for (JSONObject user : allUsers(srv)) {
            if (value != null && value.equals(user.opt(key) == null ? null : String.valueOf(user.opt(key)))) {
                return user;
            }
        }
        return null;
    }

    /** The newest token whose field equals the value. */
    public static JSONObject findToken(StandInServer srv, String key, String value) {
        return findStored(srv, TOKENS, key, value);
    }

    /** The newest kept item of the named store whose field equals the value. */
    private static JSONObject findStored(StandInServer srv, String name, String key, String value) {
        List<JSONObject> items = srv.stored(name);
        synchronized (items) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).optString(key).equals(value)) {
                    return items.get(i);
                }
            }
        }
        return null;
    }

    private static JSONObject find(JSONArray items, String key, String value) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (String.valueOf(items.getJSONObject(i).opt(key)).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject publicUser(JSONObject user) throws Exception {
        JSONObject pub = new JSONObject(user.toString());
        pub.remove("password");
        pub.remove("mobile_code");
        return pub;
    }
}
