/*
 * Saves and reads integer totals in an ObjectCache, prefixing each key with Total_ so that
 * saveTotal and getTotal address the same entry; a missing total reads as 0.
 */
package com.nd.hy.android.hermes.assist.cache;

import com.nd.hy.android.commons.cache.ObjectCache;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

public class TotalCache {

    private static final ObjectCache<String, Integer> cache = new ObjectCache<>(AppContextHolder.getAppContext(), "total_cache", Integer.class);

    public static void saveTotal(String key,Integer total){
        cache.remove("Total_"+key);
        cache.put("Total_"+key, total);
    }

    public static int getTotal(String key) {
        Integer total = cache.get("Total_"+key);
        if (total == null) {
            return 0 ;
        }
        return total;
    }
}
