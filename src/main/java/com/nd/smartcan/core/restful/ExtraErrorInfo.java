package com.nd.smartcan.core.restful;

import android.annotation.TargetApi;
import android.os.Build;

import com.nd.smartcan.commons.util.logger.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：扩展的错误信息.
 */
public class ExtraErrorInfo {

    /**
     * 客户端信息不一致.
     */
    public static final String ERROR_CLIENT_NOT_MATCH = "MAF/CLIENT_NOT_MATCH"; //$NON-NLS-1$

    /**
     *日志公共标签.
     */
    private static final String TAG = "ExtraErrorInfo";

    /**
    * 状态码.
    */
    private String mCode = ""; //$NON-NLS-1$

    /**
    * 消息.
    */
    private String mMessage = ""; //$NON-NLS-1$

    /**
    * 请求ID.
    */
    private String mID = ""; //$NON-NLS-1$

    /**
    * 主机ID.
    */
    private String mHost = ""; //$NON-NLS-1$

    /**
    * 服务器时间.
    */
    private String mServerTime = ""; //$NON-NLS-1$

    /**
     * Created lazily in addExInfo, so it stays null when there are no extra fields.
     */
    private Map<String, Object> mExInfo;

    /**
     * Keeps the raw body even when parsing fails, so callers can still read what the server sent.
     */
    private String mJson = ""; //$NON-NLS-1$

    /**
     * @brief 构造函数.
     */
    public ExtraErrorInfo() {

    }

    /**
     * @brief 构造函数
     * @param code code
     * @param message message
     * @param id id
     * @param host host
     * @param serverTime serverTime
     * @param exInfo exInfo
     */
    public ExtraErrorInfo(String code, String message, String id, String host,
            String serverTime, Map<String, Object> exInfo) {
        mCode = code;
        mMessage = message;
        mID = id;
        mHost = host;
        mServerTime = serverTime;
        mExInfo = exInfo;
    }

    /**
     * @brief 返回JSON字符串.

     * @return JSON字符串
     * @see #setJson(String)
     */
    public String getJson() {
        return mJson;
    }

    /**
     * @brief 设置原始JSON字符串

     * @param josn 原始JSON字符串.
     * @see #getJson()
     */
    public void setJson(String josn) {
        mJson = josn;
    }

    /**
     * @brief 转换为对象.
     * @param src 原json.
     * @return 转换后的对象
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static ExtraErrorInfo toObject(String src) {
        ExtraErrorInfo ee = new ExtraErrorInfo();
        // Set before parsing so that a body that is not JSON is still kept in full.
        ee.setJson(src);
        try {
            JSONObject jsonObject = new JSONObject(src);
            // Keys come in the JSON object's own order. The known fields keep their "" default
            // only if they are absent.
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (key.equals("code")) { //$NON-NLS-1$
                    // getString turns non-string values into text, so a numeric code becomes a
                    // string instead of failing.
                    ee.setCode(jsonObject.getString(key));
                }
                else if (key.equals("message")) { //$NON-NLS-1$
                    ee.setMessage(jsonObject.getString(key));
                }
                else if (key.equals("request_id")) { //$NON-NLS-1$
                    ee.setID(jsonObject.getString(key));
                }
                else if (key.equals("host_id")) { //$NON-NLS-1$
                    ee.setHost(jsonObject.getString(key));
                }
                else if (key.equals("server_time")) { //$NON-NLS-1$
                    ee.setServerTime(jsonObject.getString(key));
                }
                else {
                    // 其余字段作为扩展信息保存
                    ee.addExInfo(key, jsonObject.get(key));
                }
            }
        }
        catch (JSONException e) {
            // Fields already parsed stay set; the exception stops only the remaining keys. A null
            // src also ends up here.
            Logger.w(TAG, "服务端返回错误信息非JSON格式:" + src );
        }
        return ee;
    }

    /**
    * 设置
    * @param id the mID to set
    */
    private void setID(String id) {
        mID = id;
    }

    /**
     * 获取
     * @return the mID
     */
    public final String getID() {
        return mID;
    }

    /**
    * 设置
    * @param code the mCode to set
    */
    private void setCode(String code) {
        mCode = code;
    }

    /**
     * 获取
     * @return the mCode
     */
    public final String getCode() {
        return mCode;
    }

    /**
    * 设置
    * @param message the mMessage to set
    */
    private void setMessage(String message) {
        mMessage = message;
    }

    /**
     * 获取
     * @return the mMessage
     */
    public final String getMessage() {
        return mMessage;
    }

    /**
    * 设置
    * @param host the mHost to set
    */
    private void setHost(String host) {
        mHost = host;
    }

    /**
     * 获取
     * @return the mHost
     */
    public final String getHost() {
        return mHost;
    }

    /**
    * 设置
    * @param serverTime the mServerTime to set
    */
    private void setServerTime(String serverTime) {
        mServerTime = serverTime;
    }

    /**
     * 获取
     * @return the mServerTime
     */
    public final String getServerTime() {
        return mServerTime;
    }

    /**
    * 添加扩展信息
    * @param key 键
    * @param value 值
    */
    private void addExInfo(String key, Object value) {
        // This map may be the one passed to the constructor, so extra entries land in the caller's
        // map too.
        if (mExInfo == null) {
            mExInfo = new HashMap<>();
        }
        mExInfo.put(key, value);
    }

    /**
     * 获取扩展信息
     * @param key 键
     * @return 对应的值，不存在时为 null
     */
    public final Object getExInfo(String key) {
        if (mExInfo == null) {
            return null;
        }
        // Returns null both when there is no extra info and when the key is absent.
        return mExInfo.get(key);
    }
}
