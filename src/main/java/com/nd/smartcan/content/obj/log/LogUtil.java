/*
 * Builds a flat map describing a failed content-service transfer and hands it to EventUtil under
 * the CsTransfer tag. One overload is for upload requests and the other for downloads across
 * hosts. Both stringify bulky values, so the event holds text and counts, and both go through
 * send.
 */
package com.nd.smartcan.content.obj.log;

import com.nd.android.smartcan.datacollection.EventUtil;
import com.nd.smartcan.frame.util.AppContextUtils;

import org.apache.http.Header;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Records content-service transfer errors as data-collection events (trace "appfactoryfile"). */
public final class LogUtil {
    /**
     * Used as the event name within the data-collection trace.
     */
    private static final String TAG = "CsTransfer";

    private LogUtil() {
    }

    /** An upload request that failed: URL, params, headers, retries, status, stack and the number of credentials used. */
    public static void sendErrorLog(String url, String params, List<Header> headers, Object response, int retryCount,
                                    String status, String stack, Object... auth) {
        // HashMap accepts null values, so each key is present even when its argument was null.
        Map<String, Object> msg = new HashMap<String, Object>();
        msg.put("url", url);
        msg.put("params", params);
        // Uses the list's toString, which lists each Header's own string form.
        msg.put("headers", headers == null ? null : String.valueOf(headers));
        msg.put("response", response == null ? null : String.valueOf(response));
        msg.put("retry", retryCount);
        msg.put("status", status);
        msg.put("stack", stack);
        // Only the credential count is logged. The upload processor passes token, policy and
        // encoded date, so its events show auth 3. Calling with no extra arguments gives 0.
        msg.put("auth", auth == null ? null : auth.length);
        send(msg);
    }

    /** A download and the hosts it tried. */
    public static void sendErrorLog(String url, Object extra, Map<String, Object> cookies, Object response, int hostCount,
                                    List<String> hosts, String status, String stack, Object... auth) {
        Map<String, Object> msg = new HashMap<String, Object>();
        msg.put("url", url);
        msg.put("extra", extra == null ? null : String.valueOf(extra));
        // Only cookie names are recorded. Their values are left out.
        msg.put("cookies", cookies == null ? null : String.valueOf(cookies.keySet()));
        msg.put("response", response == null ? null : String.valueOf(response));
        msg.put("hostCount", hostCount);
        // The host list is put as the list object, not as a string.
        msg.put("hosts", hosts);
        msg.put("status", status);
        msg.put("stack", stack);
        msg.put("auth", auth == null ? null : auth.length);
        send(msg);
    }

    private static void send(Map<String, Object> msg) {
        // Without an application context the event is dropped with no error.
        if (AppContextUtils.getContext() == null) {
            return;
        }
        EventUtil.e(AppContextUtils.getContext(), EventUtil.TRACE_NAME, TAG, msg);
    }
}
