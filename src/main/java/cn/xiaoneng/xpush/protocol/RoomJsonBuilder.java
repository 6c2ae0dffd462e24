/*
 * Builds the JSON text of four protocol messages. Each is an object with a "method" name and a
 * positional "params" array filled in argument order. The methods share no state and each returns
 * a new string. The order of params matters because the array has no keys.
 */
package cn.xiaoneng.xpush.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomJsonBuilder {

    /**
     * {"method": "roomConnect", "params": [userId, roomId, uid, height, token]}
     */
    public static String buildRoomConnect(String userId, String roomId, long uid, long height, String token) {
        // Example: ("u1","r9",5,0,"t") yields method "roomConnect" with params
        // ["u1","r9",5,0,"t"]; uid and height are written as JSON numbers, the rest as strings.
        JSONArray jsonArray;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("method","roomConnect");
            jsonArray = new JSONArray();
            jsonArray.put(userId);
            jsonArray.put(roomId);
            jsonArray.put(uid);
            jsonArray.put(height);
            jsonArray.put(token);
            jsonObject.put("params", jsonArray);
        } catch (JSONException e) {
            // A JSONException is only printed; whatever object was built up to that point is still
            // returned.
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * {"method": "roomDisconnect", "params": [userId, roomId]}
     *  userid、聊天组id
     */
    public static String buildRoomDisconnect(String userId, String roomId) {
        // Same shape with two params: user id, then room id.
        JSONArray jsonArray;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("method","roomDisconnect");
            jsonArray = new JSONArray();
            jsonArray.put(userId);
            jsonArray.put(roomId);
            jsonObject.put("params", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
    /**
     * 构建remoteKeepAlive信息
     * {"method": "remoteKeepAlive", "params": [userid, clientid]}
     */
    public static String buildRemoteKeepAlive(String userId, String clientId) {
        // Keep-alive params are user id, then client id.
        JSONArray jsonArray;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("method","remoteKeepAlive");
            jsonArray = new JSONArray();
            jsonArray.put(userId);
            jsonArray.put(clientId);
            jsonObject.put("params", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }


    /**
     * 构建clearSettingUnReadMsgCount信息
     * 清零消息
     */
    public static String buildClearSettingUnReadMsgCount(String userId, String clientId, String settingId) {
        // Adds the setting id as a third param after the user and client ids, naming the chat
        // whose unread count is reset.
        JSONArray jsonArray;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("method","clearSettingUnReadMsgCount");
            jsonArray = new JSONArray();
            jsonArray.put(userId);
            jsonArray.put(clientId);
            jsonArray.put(settingId);
            jsonObject.put("params", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
