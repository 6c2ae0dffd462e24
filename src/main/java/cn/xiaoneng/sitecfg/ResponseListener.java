/*
 * Callback receiving a site id and its cached push config map, which may be null.
 */
package cn.xiaoneng.sitecfg;

import java.util.Map;

public interface ResponseListener
{
    public abstract void onConfigLoaded(String siteId, Map<String, String> config);
}
