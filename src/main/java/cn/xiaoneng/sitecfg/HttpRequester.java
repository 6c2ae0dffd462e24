package cn.xiaoneng.sitecfg;

import android.content.Context;

import cn.xiaoneng.util.Logger2;
import cn.xiaoneng.xpush.XPushConfig;
import cn.xiaoneng.xpush.manager.SettingsStore;

import java.util.HashMap;
import java.util.Map;

public class HttpRequester
{
    /**
     * Per-site config for the life of the process, keyed by site id. It is a plain HashMap with no
     * locking.
     */
    private static Map<String, Map<String, String>> cache = new HashMap();

    public static void requestSiteConfig(Context paramContext, String siteId, ResponseListener paramResponseListener)
    {
        requestSiteConfig(paramContext, siteId, paramResponseListener, 3);
    }

    public static void requestSiteConfig(Context paramContext, String siteId, ResponseListener paramResponseListener, int paramInt)
    {
        try
        {
            if (!XPushConfig.enabled)
                return;
            Logger2.debug("siteidOrsellerid1=" + siteId);
            // Stored settings are read only when nothing is cached for siteId yet.
            if ((cache.get(siteId) == null) || (cache.get(siteId).size() < 0))
            {
                // stored as "xpushim@@xpushthirdpush"
                String str = SettingsStore.load(paramContext, siteId, null);
                if (str != null)
                {
                    String[] parts = str.split("@@");
                    // A stored value without "@@" splits into a single part and is not cached, so
                    // the listener then receives null.
                    if (parts.length > 1)
                    {
                        Map<String, String> localMap = new HashMap();
                        localMap.put("xpushim", parts[0]);
                        localMap.put("xpushthirdpush", parts[1]);
                        cache.put(siteId, localMap);
                    }
                }
            }
            // The listener is called on the caller's thread and is never called while
            // XPushConfig.enabled is false.
            if (paramResponseListener != null)
                paramResponseListener.onConfigLoaded(siteId, cache.get(siteId));
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
    }

    public static void saveSiteConfig(Context paramContext, Map<String, String> paramMap)
    {
        try
        {
            if (paramMap.get("siteidOrSellerid") == null)
                return;
            // The whole map is cached even without push addresses. Only the two addresses are
            // persisted.
            cache.put(paramMap.get("siteidOrSellerid"), paramMap);
            if ((paramMap.get("xpushim") != null) && (paramMap.get("xpushthirdpush") != null))
            {
                Logger2.debug("xpush服务地址，xpushthirdpush=" + paramMap.get("xpushthirdpush") + ",xpushim=" + paramMap.get("xpushim"));
                // Both values are trimmed and joined with "@@", the separator requestSiteConfig
                // splits on.
                String str = paramMap.get("xpushim").trim() + "@@" + paramMap.get("xpushthirdpush").trim();
                SettingsStore.save(paramContext, paramMap.get("siteidOrSellerid"), str);
            }
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
    }
}
