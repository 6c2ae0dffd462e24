package com.nd.smartcan.core.restful;

import com.nd.smartcan.commons.util.logger.Logger;

import org.json.JSONObject;

/**
 * @brief 自定义请求的返回结果的默认实现.
 */
public class DataItemImp implements IDataItem{

    private static final String TAG = DataItemImp.class.getSimpleName();

    /**
     * May be null; every getter checks for this and returns the caller's default instead of
     * throwing.
     */
    private JSONObject mJsonObject;

    public DataItemImp(JSONObject object) {
        mJsonObject = object;
    }

    /**
     * @brief 获取指定字段的值.
     * @param key 字段.
     * @param defaultValue 默认值.
     * @return 指定字段的值.
     */
    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        if (null == mJsonObject) {
            Logger.w(TAG, "jsonobject is null");
            return defaultValue;
        }
        // optBoolean also reads the strings "true" and "false"; any other value type gives the
        // default.
        return mJsonObject.optBoolean(key, defaultValue);
    }

    /**
     * @brief 获取指定字段的值.
     * @param key 字段.
     * @param defaultValue 默认值.
     * @return 指定字段的值.
     */
    @Override
    public int getInt(String key, int defaultValue) {
        if (null == mJsonObject) {
            Logger.w(TAG, "jsonobject is null");
            return defaultValue;
        }
        // optInt truncates numbers and parses numeric strings, so 3.9 or "3" both give 3.
        return mJsonObject.optInt(key, defaultValue);
    }

    /**
     * @brief 获取指定字段的值.
     * @param key 字段.
     * @param defaultValue 默认值.
     * @return 指定字段的值.
     */
    @Override
    public long getLong(String key, long defaultValue) {
        if (null == mJsonObject) {
            Logger.w(TAG, "jsonobject is null");
            return defaultValue;
        }
        // Like optInt, this coerces doubles and numeric strings; values outside the long range are
        // not reported as errors.
        return mJsonObject.optLong(key, defaultValue);
    }

    /**
     * @brief 获取指定字段的值.
     * @param key 字段.
     * @param defaultValue 默认值.
     * @return 指定字段的值.
     */
    @Override
    public double getDouble(String key, double defaultValue) {
        if (null == mJsonObject) {
            Logger.w(TAG, "jsonobject is null");
            return defaultValue;
        }
        return mJsonObject.optDouble(key, defaultValue);
    }

    /**
     * @brief 获取指定字段的值.
     * @param key 字段.
     * @param defaultValue 默认值.
     * @return 指定字段的值.
     */
    @Override
    public String getString(String key, String defaultValue) {
        if (null == mJsonObject) {
            Logger.w(TAG, "jsonobject is null");
            return defaultValue;
        }
        // optString turns non-string values into text, so a number 5 comes back as "5", not the
        // default.
        return mJsonObject.optString(key, defaultValue);
    }

    /**
     * @brief 获取指定字段的值.
     * @param key 字段.
     * @return 指定字段的值.
     */
    @Override
    public Object getObject(String key) {
        if (null == mJsonObject) {
            Logger.w(TAG, "jsonobject is null");
            return null;
        }
        // Only a nested JSON object is returned; an array or a primitive under this key gives
        // null.
        return mJsonObject.optJSONObject(key);
    }
}
