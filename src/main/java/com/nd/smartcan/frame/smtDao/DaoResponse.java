/*
 * Wraps the outcome of a data request: a parsed Json2Std payload, a status code, a success flag, a
 * message, a source label, and list and global data read from cache, all set through the nested
 * Builder. The accessors interpret the payload on every call. getListResult takes the first
 * list-valued entry of a map result, or the array itself, as a list of maps. getGlobal keeps only
 * a map result's non-list entries, and getWantDeletes and getResponseTick read single fields. The
 * clone variants return copies made with Tools.deepCopy and return null if copying throws.
 */
package com.nd.smartcan.frame.smtDao;

import android.support.annotation.Nullable;
import android.util.Log;

import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * Dao框架返回类对象封装方法
 */

public final class DaoResponse {

    private final String source;
    private final Json2Std json;
    private final int code;
    private final boolean isSuccess;
    private final String otherMessage;
    /**
     * False unless the builder set it.
     */
    private final boolean isCacheExpire;
    private final List<Map<String, Object>> cacheListData;
    private final Map<String, Object> cacheGlobalData;

    /**
     * Stores every reference as given, without copying the cache list or map.
     */
    DaoResponse(Builder builder) {
        this.source = builder.source;
        this.json = builder.json;
        this.code = builder.code;
        this.isSuccess = builder.isSuccess;
        this.otherMessage = builder.otherMessage;
        this.isCacheExpire = builder.isCacheExpire;
        this.cacheListData = builder.cacheListData;
        this.cacheGlobalData = builder.cacheGlobalData;
    }

    @Nullable
    public String source() {
        return source;
    }

    public int code() {
        return code;
    }

    /**
     * 判断请求是否已经成功处理
     *
     * @return boolean
     */
    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * 获取错误信息
     * @return
     */
    public String otherMessage() {
        return otherMessage;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * 获取从缓存中得到的内容
     * @return 存储形式为Map列表的缓存结果
     */
    public List<Map<String, Object>> getCacheListResult() {
        return cacheListData;
    }

    /**
     * 获取从缓存中得到的Global信息
     * @return
     */
    public Map<String, Object> getCacheGlobal() {
        // Delegates to the copying variant, so _last_seq is left out of the result.
        return getCacheGlobal(true);
    }

    /**
     * 获取从缓存中得到的Global信息
     * @return
     */
    public Map<String, Object> getCacheGlobal(boolean useClone) {
        // A null or empty cache map yields null, not an empty map.
        if (cacheGlobalData != null && cacheGlobalData.size() != 0) {
            if (useClone) {
                Map<String, Object> cacheGlobal = new HashMap<>();
                cacheGlobal.putAll(cacheGlobalData);
                // _last_seq is removed only from the copy. With useClone=false the stored map is
                // returned with that entry still present.
                cacheGlobal.remove("_last_seq");
                return cacheGlobal;
            } else {
                return cacheGlobalData;
            }
        } else {
            return null;
        }
    }

    /**
     * 本次请求是否为缓存过期标记
     * @return
     */
    public boolean isCacheExpire() {
        return isCacheExpire;
    }

    /**
     * 获取网络数据中的List数据
     * @return 存储形式为Map列表的网络返回结果，当请求错误或者服务端不存在有效数据时，将返回null
     */
    @Nullable
    public List<Map<String, Object>> getListResult() {
        // Delegates with no copy, so the maps are returned as read from json.
        return getListResult(false);
    }

    /**
     * 获取网络数据中的List数据
     * @return 存储形式为Map列表的网络返回结果，当请求错误或者服务端不存在有效数据时，将返回null
     */
    @Nullable
    public List<Map<String, Object>> getListResult(boolean useClone) {
        List list = new ArrayList();
        // With null or invalid JSON the list stays empty, and the method ends by returning null.
        if (json != null && json.isValidJson()) {
            if (json.isMap()) {//服务器端返回结果为Map
                Map<String, Object> result = json.getResultMap();
                if (result != null && result.size() > 0) {
                    Set<String> set = result.keySet();
                    boolean isGetRealList = false;
                    //服务器端返回结果多项的情况下，从中获取真正的List列表结果返回
                    for (String key : set) {
                        Object o = result.get(key);
                        if (o instanceof List) {
                            list.addAll((List) o);
                            Log.d("DaoResponse", "getListResult, add Key =" + key);
                            isGetRealList = true;
                            break;
                        }
                    }
                    //服务器端返回结果只有非List的字段，将整条数据作为一条结果的形式返回
                    if (!isGetRealList) {
                        // A map with no list value, such as {"id":1,"name":"a"}, becomes a
                        // one-element result holding the whole map.
                        list.add(result);
                    }
                }
            } else {//服务器端返回结果就是一个List结构
                list.addAll(json.getResultArray());
            }
        }
        List<Map<String, Object>> ret = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (Object e : list) {
                // Null and non-Map elements are logged and dropped, so the result can be shorter
                // than the source list.
                if (e == null) {
                    Logger.w("DaoResponse", "element is null");
                } else if (e instanceof Map) {
                    ret.add((Map<String, Object>) e);
                } else {
                    Logger.w("DaoResponse", "list 里面存储的不是 Map<String, Object> 类型 " + e.toString());
                }
            }
            // If deepCopy throws, null is returned, the same value as for an empty result.
            if (useClone) {
                try {
                    return Tools.deepCopy(ret);
                } catch (IOException e) {
                    //理论上不会抛出Exception
                    Logger.w(getClass().getSimpleName(), "catch IOException : " + e.getMessage());
                    return null;
                } catch (ClassNotFoundException e) {
                    //理论上不会抛出Exception
                    Logger.w(getClass().getSimpleName(), "catch ClassNotFoundException : " + e.getMessage());
                    return null;
                }
            } else {
                return ret;
            }
        } else {
            return null;
        }
    }

    /**
     * 获取Global数据，如果是单点查询，返回的数据将是单点查询结果数据，List查询将返回当前列表的Global数据
     * @return Global数据
     */
    public Map<String, Object> getGlobal() {
        // Delegates with no copy.
        return getGlobal(false);
    }

    /**
     * 获取Global数据，如果是单点查询，返回的数据将是单点查询结果数据，List查询将返回当前列表的Global数据
     * @return Global数据
     */
    public Map<String, Object> getGlobal(boolean useClone) {
        // Starting from an empty map means the no-copy call returns an empty map, not null, when
        // there is no JSON or an array result.
        Map<String, Object> glob = new HashMap<>();
        if (json != null && json.isMap()) {
            Map<String, Object> result = json.getResultMap();
            if (result != null && result.size() > 0) {
                Set<String> set = result.keySet();
                for (String key : set) {
                    Object o = result.get(key);
                    // For example, {"items":[..],"total":2,"page":1} yields {"total":2,"page":1}.
                    if (!(o instanceof List)) {
                        glob.put(key, o);
                        Log.d("DaoResponse", "getGlobal, add Key =" + key);
                    }
                }
            }
        }
        if (useClone) {
            // The map is wrapped in a one-element list so that the list-based Tools.deepCopy can
            // copy it. A failed copy returns null.
            List<Map<String, Object>> ret = new ArrayList<>();
            ret.add(glob);
            try {
                ret = Tools.deepCopy(ret);
            } catch (IOException e) {
                //理论上不会抛出Exception
                Logger.w(getClass().getSimpleName(), "catch IOException : " + e.getMessage());
                ret = null;
            } catch (ClassNotFoundException e) {
                //理论上不会抛出Exception
                Logger.w(getClass().getSimpleName(), "catch ClassNotFoundException : " + e.getMessage());
                ret = null;
            }
            if (ret != null && ret.size() == 1) {
                return ret.get(0);
            } else {
                return null;
            }
        } else {
            return glob;
        }
    }

    /**
     * 获取需要删除的增量列表
     *
     * @return 要删除的主键集合
     */
    public String getWantDeletes() {
        if (json != null && json.isMap()) {
            Map<String, Object> result = json.getResultMap();
            if (result != null) {
                // delete_items is returned as its toString() text whatever its JSON type. A
                // missing field or a non-map payload gives null.
                Object o = result.get("delete_items");
                if (o != null) {
                    return o.toString();
                }
            }
        }
        return null;
    }

    /**
     * 获取服务器返回的响应时间戳
     *
     * @return long 服务器返回的时间戳
     */
    public long getResponseTick() {
        if (json != null && json.isMap()) {
            Map<String, Object> result = json.getResultMap();
            if (result != null) {
                Object o = result.get("update_time");
                if (o != null) {
                    // update_time is parsed from its text with 0L as the fallback, so "12345"
                    // gives 12345. A missing field or a non-map payload also gives 0.
                    return StringUtils.parseStringToLong(o.toString(), 0L);
                }
            }
        }
        return 0;
    }

    public static class Builder {
        String source;
        Json2Std json;
        int code;
        boolean isSuccess;
        String otherMessage;
        /**
         * Stays false unless isCacheExpire() is called.
         */
        boolean isCacheExpire = false;
        List<Map<String, Object>> cacheListData;
        Map<String, Object> cacheGlobalData;

        public Builder() {}

        /**
         * Carries over the source, json, success flag, message and code. isCacheExpire starts
         * false and both cache fields start null.
         */
        public Builder(DaoResponse response) {
            this.source = response.source;
            this.json = response.json;
            this.isSuccess = response.isSuccess;
            this.otherMessage = response.otherMessage;
            this.code = response.code;
        }

        public Builder isCacheExpire(boolean isCacheExpire){
            this.isCacheExpire = isCacheExpire;
            return this;
        }

        public Builder cacheListData(List<Map<String, Object>> cacheListData){
            this.cacheListData = cacheListData;
            return this;
        }

        public Builder cacheGlobalData(Map<String, Object> cacheGlobalData){
            this.cacheGlobalData = cacheGlobalData;
            return this;
        }

        public Builder source(String source){
            this.source = source;
            return this;
        }

        public Builder json(Json2Std json){
            this.json = json;
            return this;
        }

        public Builder code(int code){
            this.code = code;
            return this;
        }

        public Builder isSuccess(boolean isSuccess){
            this.isSuccess = isSuccess;
            return this;
        }

        public Builder otherMessage(String otherMessage){
            this.otherMessage = otherMessage;
            return this;
        }

        public DaoResponse build() {
            return new DaoResponse(this);
        }

    }

}
