/*
 * Stand-in for the endpoint the home screen needs besides the app's other routes: the
 * lesson server's user id for the customer-service chat, GET /v1/users/uid, answering
 * {"value": "..."}: the account id of the request's token (as the stand-in account server issued
 * it) shifted by the chat id offset; 0 without a known token.
 */
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class HomeRoutes {

    /** The chat ids are the account ids shifted by this offset (the app subtracts it again). */
    static final long CHAT_ID_OFFSET = 39317570L;

    private HomeRoutes() {
    }

    public static void register(StandInServer s) {
        s.route("GET", "/v1/users/uid", (call, srv) ->
                StandInServer.Reply.json(new JSONObject().put("value", String.valueOf(CHAT_ID_OFFSET + userId(srv, call)))));
    }

    /**
     * The account id of the request's token: Authorization: Bearer "token", or the id of a MAC
     * authorization (MAC id="token",nonce=..,mac=..; the lesson server's clients sign so).
     */
    static long userId(StandInServer srv, StandInServer.Call call) throws Exception {
        String auth = call.headers.getOrDefault("authorization", "");
        java.util.regex.Matcher mac = java.util.regex.Pattern.compile("^MAC id=\"([^\"]*)\"").matcher(auth);
        String token = mac.find() ? mac.group(1) : auth.replace("Bearer", "").replace("\"", "").trim();
        List<JSONObject> tokens;
        synchronized (srv.stored(UcRoutes.TOKENS)) {
            tokens = new ArrayList<>(srv.stored(UcRoutes.TOKENS));
        }
        for (JSONObject t : tokens) {
            if (t.getString("access_token").equals(token)) {
                return Long.parseLong(t.getString("user_id"));
            }
        }
        return 0L;
    }
}
