/*
 * Map helpers that each build a new HashMap from the input and never change it, returning an empty
 * map for null or empty input. mapsFilterRealm and mapsFilterOrg split one parameter map in two:
 * non-null entries with dotted keys that do not start with "org." go to the first, and non-null
 * "org." entries go to the second. Null values and keys without a dot appear in neither.
 * mapsReplaceFirstKeys copies every entry, renaming keys by their first match of a prefix.
 */
package com.nd.smartcan.accountclient.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Map工具类
 */
public final class MapUtil {

    /**
     * Static helpers only; the private constructor blocks instantiation.
     */
    private MapUtil() {
    }

    /**
     * 构建可用于UC Base库的Map（只要值不为空及含有"."中缀的键值对）。<br>
     * （特别注意，以 "org." 为开始的键值对将被过滤）
     *
     * @param params 输入的参数映射
     * @return 返回可用于UC Base库的Map
     */
    public static Map<String, Object> mapsFilterRealm(Map<String, Object> params) {

        Map<String, Object> realmMap = new HashMap<String, Object>();

        if ((params != null) && ((!params.isEmpty()))) {
            for (String key : params.keySet()) {
                Object object = params.get(key);
                if (object != null) {

                    // Example: {"org.name":"x", "realm.a":1, "plain":2, "b.c":null} gives
                    // {"realm.a":1}.
                    if (!key.startsWith("org.")
                        && key.contains(".")/* 绑定域可以有 "." */) {/* 绑定域 */
                        realmMap.put(key, object);
                    }

                }

            }
        }

        return realmMap;
    }

    /**
     * 构建可用于UC Base库的Map（只要值不为空及以"org."前缀的键值对）。
     *
     * @param params 输入的参数映射
     * @return 返回可用于UC Base库的Map
     */
    public static Map<String, Object> mapsFilterOrg(Map<String, Object> params) {

        Map<String, Object> realmMap = new HashMap<String, Object>();

        if ((params != null) && ((!params.isEmpty()))) {
            for (String key : params.keySet()) {
                Object object = params.get(key);
                if (object != null) {

                    // The prefix includes the dot, so "org.name" is kept but "organization" is
                    // not.
                    if (key.startsWith("org.")) {
                        realmMap.put(key, object);
                    }

                }

            }
        }

        return realmMap;
    }

    /**
     * 替换Map中的键的前缀。（不满足则不会替换，不会影响其它键）
     *
     * @param params 输入的参数映射
     * @param prefix 原有前缀
     * @param prefix2Name 新的前缀
     * @return 返回替换后的映射
     */
    public static Map<String, Object> mapsReplaceFirstKeys(Map<String, Object> params, String prefix, String prefix2Name) {

        Map<String, Object> realmMap = new HashMap<String, Object>();

        if ((params != null) && ((!params.isEmpty()))) {
            for (String key : params.keySet()) {
                Object object = params.get(key);

                // replaceFirst reads prefix as a regular expression, so in "org." the dot matches
                // any character, and "orgXname" is renamed too. Unlike the filters, null values
                // are copied here. If two keys become the same key, only one entry survives.
                realmMap.put(key.replaceFirst(prefix, prefix2Name), object);

            }
        }

        return realmMap;
    }


}
