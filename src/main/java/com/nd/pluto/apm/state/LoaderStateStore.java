/*
 * Caches the server state response as JSON through SpUtils, together with the time it was written,
 * and reports whether that copy is older than one day.
 */
package com.nd.pluto.apm.state;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.torsavio.smartbaseutils.utils.JsonParser2;
import com.torsavio.smartbaseutils.utils.SpUtils;
import com.nd.pluto.apm.net.resp.QueryStateResp;

import java.io.IOException;

/**
 * Notes: apm state cache impl
 */

public class LoaderStateStore {

    private static String contentKey = "KEY_LOADER_STATE_CONTENT";
    private static String writeMillisKey = "KEY_LOADER_STATE_WRITE_MILLIS";

    public static void save(Context context, QueryStateResp queryStateResp) {
        try {
            String jsonString =
                    new JsonParser2().toJson(queryStateResp);
            // Both values are written only after serialization succeeds, so a failed save keeps
            // the previous content and time.
            SpUtils.put(context, contentKey, jsonString);
            long currentWriteTime = System.currentTimeMillis();
            SpUtils.put(context, writeMillisKey, Long.valueOf(currentWriteTime));

        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    public static QueryStateResp load(Context context) {
        // Returns null when nothing was saved or the stored JSON cannot be parsed.
        String jsonString = (String) SpUtils.get(context, contentKey, "");
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                return
                        new JsonParser2().fromJson(jsonString, QueryStateResp.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean isExpired(Context context) {
        // With no saved time, the default 0 makes the cache expired. For example, a write 25 hours
        // ago gives 90,000,000 ms, which is above the 86,400,000 ms limit.
        long oldWriteTime = (Long) SpUtils.get(context, writeMillisKey, Long.valueOf(0L));
        // one day
        long expiredTime = 24 * 60 * 60 * 1000L;
        return (System.currentTimeMillis() - oldWriteTime) > expiredTime;

    }

}
