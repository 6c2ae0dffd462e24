/*
 * Stand-in for the endpoint the home screen needs besides the app's other routes (part s1): the
 * lesson server's user id for the customer-service chat, GET /v1/users/uid, answering the
 * signed-in user's chat id as {"value": "..."} (the seed's offset plus the user id of the
 * account server's token, 0 when there is none).
 */
package server;

import org.json.JSONObject;

public final class HomeRoutes {

    /** The chat ids are the account ids shifted by this offset (the app subtracts it again). */
    static final long CHAT_ID_OFFSET = 39317570L;

    private HomeRoutes() {
    }

    public static void register(StandInServer s) {
        s.route("GET", "/v1/users/uid", (call, srv) ->
                StandInServer.Reply.json(new JSONObject().put("value", String.valueOf(CHAT_ID_OFFSET + userId(call)))));
    }

    /** The account id the app signs its requests with, as the stand-in account server issued it. */
    private static long userId(StandInServer.Call call) {
        String auth = call.headers.getOrDefault("authorization", "");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("uid=\"?(\\d+)").matcher(auth);
        return m.find() ? Long.parseLong(m.group(1)) : 0L;
    }
}
