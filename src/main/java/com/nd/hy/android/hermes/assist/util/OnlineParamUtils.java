/*
 * Stores one OnlineParamItems object in an ObjectCache under the key given to init, and looks up
 * parameter values by name in it. init must run before saveParams or any lookup; a lookup before
 * init logs and returns an empty string.
 */
package com.nd.hy.android.hermes.assist.util;

import android.util.Log;

import com.nd.hy.android.commons.cache.ObjectCache;
import com.nd.hy.android.hermes.assist.model.OnlineParam;
import com.nd.hy.android.hermes.assist.model.OnlineParamItems;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import java.util.List;

public class OnlineParamUtils {

    static ObjectCache<String, OnlineParamItems> sp;
    static String sKey;

    public static void init(String key) {
        sp = new ObjectCache<>(AppContextHolder.getContext(), key, OnlineParamItems.class);
        OnlineParamUtils.sKey = key;
    }

    public static void saveParams(OnlineParamItems datas) {
        sp.put(sKey, datas);
    }

    public static String getParamValueWithParamName(String activityEnableStr) {
        if (sp == null || sKey == null) {
            Log.d(OnlineParamUtils.class.getSimpleName(), "OnlineParamUtils not init..");
            return "";
        }
        // Returns null when nothing is stored, the list is empty or no name matches; the first
        // matching entry wins.
        OnlineParamItems items = sp.get(sKey);
        if (items == null)
            return null;
        List<OnlineParam> dates = items.getItems();

        if (dates != null && dates.size() != 0) {
            for (OnlineParam date : dates) {
                if (date.getParamName().equals(activityEnableStr)) {
                    return date.getParamValue();
                }
            }
        } else {
            return null;
        }
        return null;
    }

}
