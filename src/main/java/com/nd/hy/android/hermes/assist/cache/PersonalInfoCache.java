/*
 * Stores SettingInfo objects in a named, app-context ObjectCache that all callers share through
 * static methods. saveSetting replaces any entry under a key, and getSetting reads one back.
 * getRemindSetting reads the entry for the current user and session status, falling back to a new
 * setting with reminders on when none is stored.
 */
package com.nd.hy.android.hermes.assist.cache;

import com.nd.hy.android.commons.cache.ObjectCache;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.model.SettingInfo;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

public class PersonalInfoCache {

    /**
     * Created once when the class loads, so the application context must be available by then.
     */
    private static final ObjectCache<String, SettingInfo> cache = new ObjectCache<>(AppContextHolder.getAppContext(), "PERSONAL_INFO_CACHE", SettingInfo.class);


    public static void saveSetting(String cacheKey,SettingInfo settingInfo) {
        cache.remove(cacheKey);
        cache.put(cacheKey,settingInfo);
    }

    public static SettingInfo getSetting(String cacheKey) {
        // A null key returns null without reading the cache.
        if (cache!=null && cacheKey!=null) {
            return cache.get(cacheKey);
        }
        return null;
    }

    public static SettingInfo getRemindSetting() {
        SettingInfo settingInfo = cache.get(buildCacheKey());
        if (settingInfo==null) {
            settingInfo = new SettingInfo();
            settingInfo.setRemind(true);
        }
        return settingInfo;
    }

    private static String buildCacheKey() {
        // key 由用户和会话状态组成
        return "CACHE_IS_REMIDE_LIVE"+ AssistModule.INSTANCE.getUserState().getUserId()+ AssistSession.getInstance().getStatus();
    }

}
