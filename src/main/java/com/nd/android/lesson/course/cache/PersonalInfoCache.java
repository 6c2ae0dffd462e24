/*
 * Stores and reads the profile in an ObjectCache, keyed by a fixed prefix plus the current user
 * id. Each call resolves to whoever is signed in at that moment, so profiles of different users
 * never share an entry.
 */
package com.nd.android.lesson.course.cache;

import com.nd.android.lesson.model.PersonalInfo;
import com.nd.hy.android.commons.cache.ObjectCache;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

/**
 * 用户个人信息缓存
 */
public class PersonalInfoCache {

    private static ObjectCache<String, PersonalInfo> cache
            = new ObjectCache<>(AppContextHolder.getContext(), "PERSONAL_INFO_CACHE", PersonalInfo.class);

    public static PersonalInfo getPersonalInfo() {
        return cache.get(buildCacheKey());
    }

    private static String buildCacheKey() {
        // For user id 42 the key is PERSONAL_INFO_CACHE_42.
        return String.format("%s_%d", "PERSONAL_INFO_CACHE", AssistModule.INSTANCE.getUserState().getUserId());
    }

    public static void savePersonalInfo(PersonalInfo personalInfo) {
        cache.put(buildCacheKey(), personalInfo);
    }

    public static void clearPersonalInfo() {
        cache.put(buildCacheKey(), null);
    }

}
