/*
 * Adapts string-based JS listeners to the Java listener interfaces the cache layer calls back,
 * turning every list, map or object result into a string before forwarding it. The two factory
 * methods return anonymous listeners that capture the JS listener and quietly skip each callback
 * when it is null. Object-to-string conversion goes through the static converter installed by
 * setIDataRetrieveUtils; until one is installed, every converted object, including each value
 * inside a converted map, becomes an empty string.
 */
package com.nd.smartcan.frame.dao;

import android.os.Handler;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.dao.CacheDefine.IDataRetrieveListener;
import com.nd.smartcan.frame.dao.CacheDefine.IListDataRetrieveListener;
import com.nd.smartcan.frameimp.dao.IDataRetrieveUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"JavadocReference", "JavaDoc"})
@Deprecated
public class DataRetrieveUtils {
    // Log tag for JSON errors raised while building the map string.
    private static String TAG = "DataRetrieveUtils";
    // Process-wide converter shared by all adapters and by objectToString; stays null until
    // setIDataRetrieveUtils is called.
    private static IDataRetrieveUtils sDataRetrieveUtils;


    // A later call replaces the converter for every adapter, including ones already handed out;
    // passing null makes objectToString return "".
    public static void setIDataRetrieveUtils(IDataRetrieveUtils dataRetrieveUtils) {
        sDataRetrieveUtils = dataRetrieveUtils;
    }

    /**
     * 将JS调用时所需的IJSDataRetrieveListener<String>， 然后转化为java的IListDataRetrieveListener<String>
     */
    public static IListDataRetrieveListener getListRetrieveListener(final IJSDataRetrieveListener jsListener) {
        // List results go through convertListToString and append data through turnObjMapToString,
        // so the JS side receives a JSON array string and a JSON object string.
        return new IListDataRetrieveListener<String>() {
            @Override
            public void onCacheDataRetrieve(List<String> datas, Map<String, Object> appendData, boolean isDone) {
                if (jsListener != null) {
                    // The isDone argument is forwarded to the JS listener as it is.
                    jsListener.onCacheDataRetrieve(convertListToString(datas), turnObjMapToString(appendData), isDone);
                }
            }

            @Override
            public void onServerDataRetrieve(List<String> datas, Map<String, Object> appendData) {
                if (jsListener != null) {
                    jsListener.onServerDataRetrieve(convertListToString(datas), turnObjMapToString(appendData));
                }
            }

            @Override
            public void done() {
                if (jsListener != null) {
                    jsListener.done();
                }

            }

            @Override
            public void onException(Exception exception) {
                if (jsListener != null) {
                    jsListener.onException(exception);
                }
            }

            @Override
            public Handler getCallBackLooperHandler() {
                return null;
            }
        };
    }

    /**
     * 将JS调用时所需的IJSDataRetrieveListener<String>， 然后转化为java的IDataRetrieveListener<String>
     */
    @SuppressWarnings("rawtypes")
    public static IDataRetrieveListener getDataRetrieveListener(final IJSDataRetrieveListener jsListener) {
        // Unlike the list adapter, the single value goes through objectToString and the
        // append-data argument is always an empty string.
        return new IDataRetrieveListener() {

            @Override
            public void onCacheDataRetrieve(Object data, boolean isLast) {
                if (jsListener != null) {
                    jsListener.onCacheDataRetrieve(objectToString(data), "", isLast);
                }
            }

            @Override
            public void onServerDataRetrieve(Object data) {
                if (jsListener != null) {
                    jsListener.onServerDataRetrieve(objectToString(data), "");
                }

            }

            @Override
            public void done() {
                if (jsListener != null) {
                    jsListener.done();
                }

            }

            @Override
            public void onException(Exception exception) {
                if (jsListener != null) {
                    jsListener.onException(exception);
                }
            }

            @Override
            public Handler getCallBackLooperHandler() {
                return null;
            }
        };
    }


    /**
     * 将结果集合转化为JsonArray
     */
    public static String convertListToString(List<String> list) {
        // A null list gives null, not "[]"; an empty list gives "[]". Elements are appended
        // unquoted, so ["{\"a\":1}", "2"] becomes [{"a":1},2], and elements must already be JSON
        // text.
        if (list != null) {
            JSONArray jsonArray = new JSONArray();
            StringBuilder sb = new StringBuilder("[");
            for (String obj : list) {
                sb.append(obj).append(",");
            }
            // Removes the trailing comma; the guard keeps the opening bracket when no element was
            // appended.
            if (!list.isEmpty()) {
                sb.deleteCharAt(sb.length() - 1);
            }
            sb.append("]");
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * 将多内容的Map，转化为Json对象字符串
     */
    public static String turnObjMapToString(Map<String, Object> map) {
        // A null map gives "{}". Each value is stringified by objectToString, so values appear as
        // JSON strings, not as nested objects.
        JSONObject retObj = new JSONObject();
        if (map != null) {
            try {
                Set<String> kays = map.keySet();
                for (String kay : kays) {
                    retObj.put(kay, objectToString(map.get(kay)));
                }
            } catch (JSONException e) {
                Logger.w(TAG, "" + e.getMessage());
            }
        }
        return retObj.toString();
    }

    @SuppressWarnings("rawtypes")
    public static String objectToString(Object data) {
        if (sDataRetrieveUtils == null) {
            return "";
        }
        return sDataRetrieveUtils.objectToString(data);
    }
}
