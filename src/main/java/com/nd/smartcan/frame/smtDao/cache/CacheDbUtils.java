/*
 * Helpers for the cache layer. guessDict maps each field of a result row to a column type, with
 * keys turned into column names by toDbField. formDbField turns "__" back into ".". getLastSeq
 * reads the paging sequence from a request and never returns null.
 */
package com.nd.smartcan.frame.smtDao.cache;

import android.support.annotation.NonNull;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.smtDao.DaoRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 缓存数据库辅助类
 */
public final class CacheDbUtils {

    private static final String TAG = "CacheDbUtils";


    /**
     * 静态方法
     * 辅助方法 返回 DB字典
     * @param object
     * @param specialStringKeys
     * @return
     */
    public static Map<String, String> guessDict(Map<String, Object> object, Map<String, String> specialStringKeys) {
        // A null row gives a warning and a null result, not an empty map.
        if (null == object) {
            Logger.w(TAG, "guessDict : param can not be null");
            return null;
        }

        Map<String, String> ret = new HashMap<>();
        Set<String> copy = object.keySet();
        boolean isContainKey = (specialStringKeys != null && !specialStringKeys.isEmpty());
        for (String key : copy) {
            // Keys listed in specialStringKeys become varchar whatever their value, so a numeric
            // id can be kept as text.
            if (isContainKey && specialStringKeys.containsKey(key)) {
                //指定的key一律按VARCHAR存储
                ret.put(toDbField(key), CacheConstants.COLUMN_TYPE_VARCHAR);
                continue;
            }

            Object obj = object.get(key);
            // Only Integer and Double values get numeric columns; Long, Float, Boolean, null and
            // nested values all fall through to varchar.
            if (obj instanceof Integer) {
                ret.put(toDbField(key), CacheConstants.COLUMN_TYPE_INT);
                continue;
            }
            if (obj instanceof Double) {
                ret.put(toDbField(key), CacheConstants.COLUMN_TYPE_DOUBLE);
                continue;
            }

            ret.put(toDbField(key), CacheConstants.COLUMN_TYPE_VARCHAR);
        }

        return ret;
    }


    /**
     * Replaces every "." with "__", for example "user.name" becomes "user__name".
     */
    public static String toDbField(String name) {
        return name != null ? name.replace(".", "__") : null;
    }

    /**
     * Does the reverse of toDbField, for example "user__name" becomes "user.name".
     */
    public static String formDbField(String name) {
        return name != null ? name.replace("__", ".") : null;
    }


    @NonNull
    public static String getLastSeq(DaoRequest request) {

        // A null request or null extend info gives "" directly.
        if(null == request || null == request.extendInfo()){
            return "";
        }
        String lastSeq = request.extendInfo().get(CacheConstants.kInfoFieldLastSeq);
        return lastSeq == null ? CacheConstants.DEFAULT_LAST_SEQ : lastSeq;
    }

}
