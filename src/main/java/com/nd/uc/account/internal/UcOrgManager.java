/*
 * Each public method builds one UC REST URL, fetches it with the static get and wraps the parsed
 * JSON. Single records become OrgImpl, OrgMemberImpl or UserImpl, list pages are read from their
 * items array, and counts come from one numeric field. The wrappers keep the JSONObject and read
 * every field on demand with org.json opt methods, so a missing field yields 0, an empty string or
 * null instead of an error. The class has no fields, and each request opens and closes its own
 * connection.
 */
package com.nd.uc.account.internal;

import android.net.Uri;

import com.nd.smartcan.accountclient.core.MAFUri;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.bean.Org;
import com.nd.uc.account.bean.OrgMember;
import com.nd.uc.account.bean.TagItem;
import com.nd.uc.account.bean.User;
import com.nd.uc.account.interfaces.IOrgManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * IOrgManager over the UC REST API (organizations, org nodes and users). A UC error answer
 * becomes an NdUcSdkException with the server's code and message.
 */
public class UcOrgManager implements IOrgManager {

    /**
     * Joins the server URL, the version and the path with no separator added, so any slash must
     * already be part of those pieces.
     */
    private static String url(String path) {
        return MAFUri.getUcServerUrl() + MAFUri.UC_VERSION + path;
    }

    /**
     * Query text only, with no leading ? or &: page(20, 10) gives "$offset=20&$limit=10", and
     * callers place it after their own separator.
     */
    private static String page(int start, int limit) {
        return "$offset=" + start + "&$limit=" + limit;
    }

    @Override
    public Org fetchOrg(long orgId, Map<String, Object> options) throws NdUcSdkException {
        return new OrgImpl(get(url("organizations/" + orgId)));
    }

    @Override
    public List<OrgMember> fetchOrgMembers(long orgId, long nodeId, int start, int limit, Map<String, Object> options) throws NdUcSdkException {
        // Lists the child nodes of nodeId one page at a time: orgId 7, node 3, start 0 and limit
        // 20 request organizations/7/orgnodes/3/orgnodes?$offset=0&$limit=20.
        return members(get(url("organizations/" + orgId + "/orgnodes/" + nodeId + "/orgnodes?" + page(start, limit))));
    }

    @Override
    public List<OrgMember> searchOrgMembers(long orgId, long nodeId, String keyWords, Map<String, Object> options) throws NdUcSdkException {
        // Keywords are escaped with Uri.encode, so spaces and non-ASCII text survive in the query;
        // this search takes no paging.
        return members(get(url("organizations/" + orgId + "/orgnodes/" + nodeId + "/orgnodes/actions/search?name="
                + Uri.encode(keyWords))));
    }

    @Override
    public OrgMember fetchOrgMember(long orgId, long memberId, Map<String, Object> options) throws NdUcSdkException {
        return new OrgMemberImpl(get(url("organizations/" + orgId + "/orgnodes/" + memberId)));
    }

    @Override
    public List<User> searchUsers(long orgId, long nodeId, String keyWords, int start, int limit, Map<String, Object> options) throws NdUcSdkException {
        return users(get(url("organizations/" + orgId + "/orgnodes/" + nodeId + "/users/actions/search?name="
                + Uri.encode(keyWords) + "&" + page(start, limit))));
    }

    @Override
    public List<User> fetchUsersByIds(List<Long> userIds, Map<String, Object> options) throws NdUcSdkException {
        // Issues one request per id, in list order. A null list gives an empty result. The first
        // failing request throws and drops the users already fetched, and a null element fails
        // when unboxed to long.
        List<User> list = new ArrayList<>();
        if (userIds != null) {
            for (Long id : userIds) {
                list.add(fetchUser(id, options));
            }
        }
        return list;
    }

    /**
     * The org's node count (the sub-nodes of node 0, the whole org).
     */
    @Override
    public int countOrgs(long orgId, long nodeId, Map<String, Object> options) throws NdUcSdkException {
        // Node 0 is answered from the org record's node_amount. Any other node asks for a one-item
        // page of its children and reads only the page's count field. A missing field gives 0.
        if (nodeId == 0) {
            return get(url("organizations/" + orgId)).optInt("node_amount");
        }
        return get(url("organizations/" + orgId + "/orgnodes/" + nodeId + "/orgnodes?" + page(0, 1))).optInt("count");
    }

    @Override
    public int countMembers(long orgId, Map<String, Object> options) throws NdUcSdkException {
        // Reads user_amount from the org record; 0 when the field is absent.
        return get(url("organizations/" + orgId)).optInt("user_amount");
    }

    @Override
    public List<User> fetchUsers(long orgId, long nodeId, int start, int limit, Map<String, Object> options) throws NdUcSdkException {
        return users(get(url("organizations/" + orgId + "/orgnodes/" + nodeId + "/users?" + page(start, limit))));
    }

    @Override
    public User fetchUser(long userId, Map<String, Object> options) throws NdUcSdkException {
        return new UserImpl(get(url("users/" + userId)));
    }

    @Override
    public List<Long> fetchUserIds(long orgId, long nodeId, Map<String, Object> options) throws NdUcSdkException {
        List<Long> ids = new ArrayList<>();
        // Asks for everything in one page, with the query $offset=0&$limit=2147483647, and keeps
        // the ids in the server's order.
        for (User user : fetchUsers(orgId, nodeId, 0, Integer.MAX_VALUE, options)) {
            ids.add(user.getUserId());
        }
        return ids;
    }

    @Override
    public int countUsers(long orgId, long nodeId, Map<String, Object> options) throws NdUcSdkException {
        // Same one-item-page approach as countOrgs: only the count field of the users page is
        // read.
        return get(url("organizations/" + orgId + "/orgnodes/" + nodeId + "/users?" + page(0, 1))).optInt("count");
    }

    private static List<User> users(JSONObject page) {
        List<User> list = new ArrayList<>();
        JSONArray items = page.optJSONArray("items");
        // A page without an items array yields an empty list rather than an error.
        for (int i = 0; items != null && i < items.length(); i++) {
            // An entry that is not an object comes back null from optJSONObject, and UserImpl
            // turns it into an empty user with default fields.
            list.add(new UserImpl(items.optJSONObject(i)));
        }
        return list;
    }

    private static List<OrgMember> members(JSONObject page) {
        List<OrgMember> list = new ArrayList<>();
        JSONArray items = page.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            list.add(new OrgMemberImpl(items.optJSONObject(i)));
        }
        return list;
    }

    private static JSONObject get(String url) throws NdUcSdkException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Each limit is 15000 milliseconds, one for connecting and one for reading.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int status = conn.getResponseCode();
            // Integer division picks the status class: 204 / 100 is 2 and reads the normal stream,
            // while 404 / 100 is 4 and reads the error stream, which HttpURLConnection may return
            // as null.
            InputStream in = status / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
            String text = read(in);
            // An empty body parses as {}, so a bodiless answer still gives an object. A body that
            // is not a JSON object throws JSONException and reaches the general catch below.
            JSONObject json = new JSONObject(text.isEmpty() ? "{}" : text);
            if (status / 100 != 2) {
                // Without a server code or message, the code is the status and the message reads,
                // for 404, "HTTP 404".
                throw new NdUcSdkException(json.optString("code", String.valueOf(status)),
                        json.optString("message", "HTTP " + status), null);
            }
            return json;
        } catch (NdUcSdkException e) {
            // Rethrown as is, so the general catch below does not wrap it a second time.
            throw e;
        } catch (Exception e) {
            throw new NdUcSdkException(e);
        } finally {
            // Runs on every path, success or throw.
            if (conn != null) conn.disconnect();
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        // A null stream, as from a bodiless error answer, reads as the empty string.
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        // Decodes as UTF-8 without looking at any charset the response declares.
        return out.toString("UTF-8");
    }

    private static Map<String, Object> toMap(JSONObject json) {
        // A new map on each call, holding only top-level keys. Nested objects and arrays stay
        // JSONObject and JSONArray values, and a JSON null appears as JSONObject.NULL.
        Map<String, Object> map = new HashMap<>();
        if (json == null) return map;
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, json.opt(key));
        }
        return map;
    }

    /**
     * Keeps the whole org record; getExtras returns every top-level field, including the id and
     * name that their getters also expose.
     */
    static final class OrgImpl implements Org {
        private final JSONObject json;

        OrgImpl(JSONObject json) {
            this.json = json;
        }

        @Override
        public long getOrgId() {
            // optLong and optString give 0 and the empty string for a missing field, here and in
            // the other wrappers.
            return json.optLong("org_id");
        }

        @Override
        public String getOrgName() {
            return json.optString("org_name");
        }

        @Override
        public Map<String, Object> getExtras() {
            return toMap(json);
        }
    }

    /**
     * Wraps one org node record; its id comes from node_id.
     */
    static final class OrgMemberImpl implements OrgMember {
        private final JSONObject json;

        OrgMemberImpl(JSONObject json) {
            this.json = json;
        }

        @Override
        public long getId() {
            return json.optLong("node_id");
        }

        @Override
        public long getOrgId() {
            return json.optLong("org_id");
        }

        @Override
        public String getName() {
            return json.optString("node_name");
        }

        @Override
        public String getCode() {
            return json.optString("node_code");
        }

        @Override
        public String getDescription() {
            return json.optString("description");
        }

        @Override
        public String getIcon() {
            return json.optString("icon");
        }

        @Override
        public Map<String, Object> getExtras() {
            return toMap(json);
        }

        @Override
        public String getUrl() {
            return json.optString("url");
        }

        @Override
        public long getCreateTime() {
            return json.optLong("create_time");
        }

        @Override
        public int getStatus() {
            return json.optInt("status");
        }
    }

    static final class UserImpl implements User {
        private final JSONObject json;

        UserImpl(JSONObject json) {
            // A null record becomes an empty object, so every getter returns its default instead
            // of throwing.
            this.json = json == null ? new JSONObject() : json;
        }

        @Override
        public List<? extends TagItem> getTagList() {
            // Always an empty list; tags are not read from the JSON.
            return Collections.emptyList();
        }

        @Override
        public long getUserId() {
            return json.optLong("user_id");
        }

        @Override
        public long getPassportId() {
            return json.optLong("passport_id");
        }

        @Override
        public String getUserName() {
            return json.optString("user_name");
        }

        @Override
        public String getNickName() {
            return json.optString("nick_name");
        }

        @Override
        public String getEmail() {
            return json.optString("email");
        }

        @Override
        public long getOrgId() {
            return json.optLong("org_id");
        }

        @Override
        public int getStatus() {
            return json.optInt("status");
        }

        @Override
        public String getMobile() {
            return json.optString("mobile");
        }

        @Override
        public String getAvatarUrl() {
            return json.optString("avatar_url");
        }

        @Override
        public String getRealName() {
            return json.optString("real_name");
        }

        @Override
        public String getGender() {
            return json.optString("gender");
        }

        @Override
        public String getBirthday() {
            return json.optString("birthday");
        }

        @Override
        public String getAddress() {
            return json.optString("address");
        }

        @Override
        public String getCountryCode() {
            return json.optString("country_code");
        }

        @Override
        public String getLocale() {
            return json.optString("locale");
        }

        @Override
        public int getUserType() {
            return json.optInt("user_type");
        }

        @Override
        public String getLoginName() {
            // Falls back to mobile when login_name is missing; with both missing the result is the
            // empty string.
            return json.optString("login_name", json.optString("mobile"));
        }

        @Override
        public String getDescription() {
            return json.optString("description");
        }

        @Override
        public int getSecurityLevel() {
            return json.optInt("security_level");
        }

        @Override
        public String getSignature() {
            return json.optString("signature");
        }

        @Override
        public String getPosition() {
            return json.optString("position");
        }

        @Override
        public String getDepartment() {
            return json.optString("department");
        }

        @Override
        public Date getCreateTime() {
            // Null only when the field is absent, and then no parsing is tried.
            String text = json.optString("create_time", null);
            if (text == null) return null;
            try {
                // A new formatter per call, since SimpleDateFormat must not be shared across
                // threads. The pattern needs milliseconds and a numeric zone such as +0800, and
                // any other shape returns null.
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse(text);
            } catch (ParseException e) {
                return null;
            }
        }

        @Override
        public int getState() {
            return json.optInt("state");
        }

        @Override
        public Map<String, Object> getExtraAttributes() {
            // Reads the nested org_exinfo object, and custom_fields below works the same way. If
            // the object is missing or is not an object, the map is empty.
            return toMap(json.optJSONObject("org_exinfo"));
        }

        @Override
        public Map<String, Object> getCustomFields() {
            return toMap(json.optJSONObject("custom_fields"));
        }
    }
}
