/*
 * Builds and sends REST requests for chunked-upload status, quick-upload attempts and per-service
 * configuration, all addressed by URLs that start with the ${ContentBaseUrl} placeholder. The
 * status and quick-upload calls come in session overloads, keyed by a UUID, and token overloads.
 * The token overloads first ask an IGetToken for a TokenInfo, reject it unless token, policy and
 * dateTime are all non-empty, and then append those three values to the query. Status lookups
 * return the response as a Map through the inherited get, while quick uploads post a JSON body and
 * turn the reply into a Dentry, a raw code value or null. Service configuration is cached in
 * SharedPreferences with an absolute expiry time and fetched again, up to three times, when the
 * cache is missing or stale.
 */
package com.nd.smartcan.content.obj.upload.dao;

import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;
import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.authorize.TokenInfo;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.content.base.utils.Utils;
import com.nd.smartcan.content.obj.bean.ServiceConfig;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：ContentBase的Upload操作RestDao
 */
public class UploadRestDAO extends RestDao<Dentry> {
    /**
     * Log tag used when a service-config request attempt fails inside getServiceConfig.
     */
    private static final String TAG = UploadRestDAO.class.getSimpleName();

    /**
     * No base resource URI is supplied here; every method below builds its own complete URL
     * beginning with the ${ContentBaseUrl} placeholder.
     */
    @Override
    protected String getResourceUri() {
        return null;
    }

    /**
     * 获取上传的分片详情
     *
     * @param serviceName <p>业务字典标识</p>
     * @param name        <p>文件名称</p>
     * @param path        <p>虚拟文件的文件夹路径</p>
     * @param chunks      <p>文件分片数</p>
     * @param session     <p>上传会话ID</p>
     * @return 上传状态
     * @throws Exception <p>name,path,session为空，会抛出异常</p>
     */
    public final Map<String, Object> getUploadStatus(String serviceName, String name, String path, int chunks,
                                                     UUID session) throws Exception {
        if (TextUtils.isEmpty(name)) {
            throw new Exception("name must not be null");
        }

        if (TextUtils.isEmpty(path)) {
            throw new Exception("path must not be null");
        }

        // A null session is rejected before any URL is built, so the request never goes out with
        // "session=null" in it.
        if (session == null || session.equals("")) {
            throw new Exception("session must not be null");
        }
        // Only path and name go through Utils.urlEncode; serviceName and chunks are concatenated
        // into the query unchanged.
        String newPath = Utils.urlEncode(path);
        String newName = Utils.urlEncode(name);

        // Example: serviceName "svc", path "/a", name "b.txt" and chunks 3 give
        // upload/actions/status?serviceName=svc&session=<uuid>&path=<encoded /a>&name=<encoded
        // b.txt>&chunks=3, where the UUID is written in its toString form.
        String url = "${ContentBaseUrl}upload/actions/status?serviceName="
                + serviceName + "&session="
                + session + "&path="
                + newPath + "&name="
                + newName + "&chunks="
                + chunks;
        // The reply is deserialized into a raw Map and returned unchanged, so callers read the
        // status fields by key.
        return get(url, null, Map.class);
    }

    /** 根据dentryId获取分段上传详情
     * @param serviceName 业务字典标识
     * @param dentryId 虚拟的文件或文件夹的ID
     * @param chunks 当前上传的chunk的index编号
     * @param session 上传会话ID
     */
    public final Map<String, Object> getUploadStatusById(String serviceName, String dentryId, int chunks,
                                                                UUID session) throws Exception {
        if (TextUtils.isEmpty(dentryId)) {
            throw new Exception("dentryId must not be null");
        }

        if (session == null || session.equals("")) {
            throw new Exception("session must not be null");
        }

        // Unlike path and name in the other overloads, dentryId is placed in the query without
        // URL-encoding.
        String url = "${ContentBaseUrl}upload/actions/status?serviceName="
                + serviceName + "&session="
                + session + "&dentryId="
                + dentryId + "&chunks="
                + chunks;
        return get(url, null, Map.class);
    }

    /** 根据文件路径获取分段上传详情
     * @param serviceName 业务字典标识
     * @param filePath 文件路径
     * @param chunks 当前上传的chunk的index编号
     * @param session 上传会话ID
     */
    public final Map<String, Object> getUploadStatusByPath(String serviceName, String filePath, int chunks,
                                                           UUID session) throws Exception {
        if (TextUtils.isEmpty(filePath)) {
            throw new Exception("dentryId must not be null");
        }

        if (session == null || session.equals("")) {
            throw new Exception("session must not be null");
        }

        // filePath is URL-encoded inline and sent as the filePath parameter instead of a separate
        // path and name.
        String url = "${ContentBaseUrl}upload/actions/status?serviceName="
                + serviceName + "&session="
                + session + "&filePath="
                + Utils.urlEncode(filePath) + "&chunks="
                + chunks;
        return get(url, null, Map.class);
    }

    /**
     * 获取上传的分片详情
     *
     * @param serviceName <p>业务字典标识</p>
     * @param name    <p>文件名称</p>
     * @param path    <p>虚拟文件的文件夹路径</p>
     * @param chunks  <p>文件分片数</p>
     * @param token    <p>token</p>
     * @return 上传状态
     * @throws Exception <p>name,path,token,policy,date为空，会抛出异常</p>
     */
    public final Map<String, Object> getUploadStatus(String serviceName, String name, String path, int chunks,
                                                     IGetToken token) throws Exception {
        if (TextUtils.isEmpty(name)) {
            throw new Exception("name must not be null");
        }

        if (TextUtils.isEmpty(path)) {
            throw new Exception("path must not be null");
        }
        String newPath = Utils.urlEncode(path);
        String newName = Utils.urlEncode(name);
        // The token provider receives the unencoded path and name inside its parameter string,
        // while the request URL below uses the encoded copies. A null token argument fails here
        // with a NullPointerException.
        TokenInfo tokenInfo = token.getToken(IGetToken.TokenType.STATUS, path, null,
                "serviceName=" + serviceName + "&path=" + path + "&name=" + name + "&chunks=" + chunks);
        // The checks run in order, so only the first missing piece (the whole TokenInfo, then
        // token, then policy, then dateTime) is named in the thrown message.
        if (tokenInfo == null) {
            throw new Exception("tokenInfo must not be null");
        } else if (tokenInfo.token == null || tokenInfo.token.equals("")) {
            throw new Exception("token must not be null");
        } else if (tokenInfo.policy == null || tokenInfo.policy.equals("")) {
            throw new Exception("policy must not be null");
        } else if (tokenInfo.dateTime == null || tokenInfo.dateTime.equals("")) {
            throw new Exception("date must not be null");
        }
        // token and policy are inserted as returned by the provider; only dateTime is URL-encoded
        // before it is appended.
        String url = "${ContentBaseUrl}upload/actions/status?serviceName="
                + serviceName + "&path="
                + newPath + "&name="
                + newName + "&chunks="
                + chunks + "&token="
                + tokenInfo.token + "&policy="
                + tokenInfo.policy + "&date="
                + Utils.urlEncode(tokenInfo.dateTime);
        return get(url, null, Map.class);
    }

    /** 根据dentry_id获取上传状态
     * @param serviceName 业务字典标识
     * @param dentryId 虚拟的文件或文件夹的ID
     * @param chunks 文件分片数
     * @param token token
     */
    public final Map<String, Object> getUploadStatusById(String serviceName, String dentryId, int chunks,
                                                         IGetToken token) throws Exception {
        if (TextUtils.isEmpty(dentryId)) {
            throw new Exception("dentryId must not be null");
        }

        // A lookup by ID passes a null path and the dentryId to the token provider; a lookup by
        // path does the reverse.
        TokenInfo tokenInfo = token.getToken(IGetToken.TokenType.STATUS, null, dentryId,
                "serviceName=" + serviceName + "&dentryId=" + dentryId + "&chunks=" + chunks);
        if (tokenInfo == null) {
            throw new Exception("tokenInfo must not be null");
        } else if (tokenInfo.token == null || tokenInfo.token.equals("")) {
            throw new Exception("token must not be null");
        } else if (tokenInfo.policy == null || tokenInfo.policy.equals("")) {
            throw new Exception("policy must not be null");
        } else if (tokenInfo.dateTime == null || tokenInfo.dateTime.equals("")) {
            throw new Exception("date must not be null");
        }
        String url = "${ContentBaseUrl}upload/actions/status?serviceName="
                + serviceName + "&dentryId="
                + dentryId + "&chunks="
                + chunks + "&token="
                + tokenInfo.token + "&policy="
                + tokenInfo.policy + "&date="
                + Utils.urlEncode(tokenInfo.dateTime);
        return get(url, null, Map.class);
    }

    /**
     * 尝试pt秒传
     *
     * @param serviceName <p>业务字典标识</p>
     * @param param   <p>请求param</p>
     * @param session <p>上传会话ID</p>
     * @throws Exception <p>session为空，会抛出异常</p>
     * @return 秒传成功，返回dentry对象，否则返回状态码
     */
    public final Object tryQuickUpload(String serviceName, HashMap param, UUID session) throws Exception {
        if (session == null || session.equals("")) {
            throw new Exception("session must not be null");
        }
        // If serializing param fails, the stack trace is printed and json stays null, and the post
        // below still goes ahead with that value.
        String json = null;
        try {
            json = JsonUtils.map2jsonStr(param);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The session travels in the query string, while the file parameters travel as the posted
        // JSON field.
        String url = "${ContentBaseUrl}dentries/actions/quick?serviceName="
                + serviceName + "&session=" + session;
        ClientResource resource = new ClientResource(url);
        resource.addField(json);
        String result = null;
        try {
            // Transport and server errors are rethrown to the caller after printing. An
            // unparseable reply, by contrast, ends in a null return further down.
            result = resource.post();
        } catch (ResourceException e) {
            e.printStackTrace();
            throw e;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // jsonObject is null only when the reply failed to parse as a JSON object, because that
        // JSONException is swallowed above.
        if (jsonObject == null) {
            return null;
        }
        // A reply with a dentry_id key is mapped to a Dentry. Otherwise a reply with a code key
        // returns that value as whatever type JSON holds, such as a String or Integer. If Dentry
        // mapping fails, the method falls through to the final null.
        if (jsonObject.has("dentry_id")) {
            try {
                return JsonUtils.json2pojo(result, Dentry.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (jsonObject.has("code")) {
            try {
                return jsonObject.get("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 尝试pt秒传
     *
     * @param serviceName <p>业务字典标识</p>
     * @param param   <p>请求param</p>
     * @param token   <p>token集合</p>
     * @throws Exception <p>token,policy,date为空，会抛出异常</p>
     * @return 秒传成功，返回dentry对象，否则返回状态码
     */
    public final Object tryQuickUpload(String serviceName, HashMap param, IGetToken token) throws Exception {
        // The token subject is the path and name from param joined by a slash, for example path
        // "/docs" and name "a.txt" give "/docs/a.txt". Both keys must be present and non-null, or
        // toString throws a NullPointerException.
        TokenInfo tokenInfo = token.getToken(IGetToken.TokenType.QUICK,
                param.get("path").toString() + "/" + param.get("name").toString(), null,
                "serviceName=" + serviceName);
        if (tokenInfo == null) {
            throw new Exception("tokenInfo must not be null");
        } else if (tokenInfo.token == null || tokenInfo.token.equals("")) {
            throw new Exception("token must not be null");
        } else if (tokenInfo.policy == null || tokenInfo.policy.equals("")) {
            throw new Exception("policy must not be null");
        } else if (tokenInfo.dateTime == null || tokenInfo.dateTime.equals("")) {
            throw new Exception("date must not be null");
        }
        String json = null;
        try {
            json = JsonUtils.map2jsonStr(param);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This overload carries the credentials as token, policy and date parameters instead of a
        // session; the posting and reply handling below match the session overload.
        String url = "${ContentBaseUrl}dentries/actions/quick?serviceName="
                + serviceName + "&token="
                + tokenInfo.token + "&policy="
                + tokenInfo.policy + "&date="
                + Utils.urlEncode(tokenInfo.dateTime);
        ClientResource resource = new ClientResource(url);
        resource.addField(json);
        String result = null;
        try {
            result = resource.post();
        } catch (ResourceException e) {
            e.printStackTrace();
            throw e;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            return null;
        }
        if (jsonObject.has("dentry_id")) {
            try {
                return JsonUtils.json2pojo(result, Dentry.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (jsonObject.has("code")) {
            try {
                return jsonObject.get("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取ServiceConfig，优先使用未过期的本地缓存，否则最多请求3次
     *
     * @param serviceName 业务字典标识
     * @return 如果API不存在返回null
     */
    public final ServiceConfig getServiceConfig(String serviceName) {
        ServiceConfig serviceConfig = null;
        // Cached configs live under the key "ServiceConfig_" plus the service name, for example
        // "ServiceConfig_svc".
        SharedPreferencesUtil sp = new SharedPreferencesUtil(AppContextUtils.getContext());
        String cachedServiceConfig = sp.getString("ServiceConfig_" + serviceName);
        if (cachedServiceConfig != null && !cachedServiceConfig.equals("")) {
            try {
                serviceConfig = ClientResourceUtils.stringToObj(cachedServiceConfig, ServiceConfig.class);
                // expires_time is an absolute epoch time in milliseconds. A cached entry is
                // returned only while it is still in the future; an expired one stays in
                // serviceConfig while a fresh copy is requested.
                if (serviceConfig.getExpires_time() > System.currentTimeMillis()) {
                    return serviceConfig;
                }
            } catch (ResourceException e) {
                e.printStackTrace();
                // If the cached string cannot be parsed, serviceConfig is still null here. The
                // lookup then falls through to the network request below.
                serviceConfig = null;
            }
        }
        // Up to three attempts are made, one right after another with no delay. A
        // ResourceException is logged and a null body also counts as a failure, so either case
        // moves on to the next attempt.
        for (int i = 0; i < 3; i++) {
            try {
                String url = "${ContentBaseUrl}services/serviceName/" + serviceName;
                serviceConfig = new ClientResource(url).get(ServiceConfig.class);
                if (serviceConfig != null) {
                    Map<String, Object> strategies = serviceConfig.getStrategies();
                    if (strategies != null && strategies.containsKey("direct")) {
                        // The cast assumes the "direct" strategy is itself a JSON object; any
                        // other type raises a ClassCastException that the ResourceException catch
                        // does not handle.
                        Map<String, Object> direct = (Map<String, Object>) strategies.get("direct");
                        if (direct != null && direct.get("expires") != null) {
                            // "expires" is read as seconds and turned into an absolute deadline,
                            // for example "3600" gives now + 3,600,000 ms. A non-numeric value
                            // throws NumberFormatException out of the method.
                            long expireSeconds = Long.parseLong(direct.get("expires").toString());
                            serviceConfig.setExpires_time(System.currentTimeMillis() + expireSeconds * 1000);
                        } else {
                            // Without an "expires" value the config stays valid for one day:
                            // 24*60*60*1000 = 86,400,000 ms, which still fits in an int before it
                            // is added to the long time.
                            serviceConfig.setExpires_time(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
                        }
                    } else {
                        serviceConfig.setExpires_time(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
                    }
                    // The config is stored together with its computed expires_time, which the
                    // freshness check at the top reads on the next call.
                    sp.putString("ServiceConfig_" + serviceName, ClientResourceUtils.turnObjectToJsonParams(serviceConfig));
                    return serviceConfig;
                }
            } catch (ResourceException e) {
                Log.e(TAG, "通过serviceName请求Service配置，异常信息：" + e.getMessage());
            }
        }
        // After three failed attempts this returns null if the last attempt got a null body. If
        // every attempt threw, it returns the stale cached config, or null when there was no cache
        // or the cache could not be parsed.
        return serviceConfig;
    }
}
