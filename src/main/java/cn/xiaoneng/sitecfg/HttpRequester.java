/*
 * Keeps per-site push server settings, the xpushim and xpushthirdpush values, in a static
 * in-memory map backed by SettingsStore. saveSiteConfig caches a config under its siteidOrSellerid
 * value and persists the two values joined by "@@"; requestSiteConfig, only while
 * XPushConfig.enabled is set, fills the cache from storage when the site is missing and passes the
 * cached map to the listener on the calling thread. Neither method makes a network call.
 */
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
     * Shared by all callers and keyed by site or seller id; entries come from saveSiteConfig or
     * from stored strings.
     */
    private static Map<String, Map<String, String>> cache = new HashMap();

    public static void requestSiteConfig(Context context, String siteId, ResponseListener listener)
    {
        requestSiteConfig(context, siteId, listener, 3);
    }

    public static void requestSiteConfig(Context context, String siteId, ResponseListener listener, int paramInt)
    {
        try
        {
            if (!XPushConfig.enabled)
                return;
            Logger2.debug("siteidOrsellerid1=" + siteId);
            // Storage is read only when no map is cached for this site.
            if ((cache.get(siteId) == null) || (cache.get(siteId).size() < 0))
            {
                // stored as "xpushim@@xpushthirdpush"
                String stored = SettingsStore.load(context, siteId, null);
                if (stored != null)
                {
                    // A stored "a@@b" gives parts a and b; a value without "@@" gives one part and
                    // nothing is cached.
                    String[] parts = stored.split("@@");
                    if (parts.length > 1)
                    {
                        Map<String, String> config = new HashMap();
                        config.put("xpushim", parts[0]);
                        config.put("xpushthirdpush", parts[1]);
                        cache.put(siteId, config);
                    }
                }
            }
            // The listener is called even when nothing was found, and then receives null.
            if (listener != null)
                listener.onConfigLoaded(siteId, cache.get(siteId));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void saveSiteConfig(Context context, Map<String, String> config)
    {
        try
        {
            // Without the id key nothing is cached or stored.
            if (config.get("siteidOrSellerid") == null)
                return;
            // The map is cached as passed, trimmed or not, while storage keeps only the two
            // values, trimmed, and only when both are present.
            cache.put(config.get("siteidOrSellerid"), config);
            if ((config.get("xpushim") != null) && (config.get("xpushthirdpush") != null))
            {
                Logger2.debug("xpush服务地址，xpushthirdpush=" + config.get("xpushthirdpush") + ",xpushim=" + config.get("xpushim"));
                String stored = config.get("xpushim").trim() + "@@" + config.get("xpushthirdpush").trim();
                SettingsStore.save(context, config.get("siteidOrSellerid"), stored);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
