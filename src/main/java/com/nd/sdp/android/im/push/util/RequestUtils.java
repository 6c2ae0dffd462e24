/*
 * Splits a URI string with android.net.Uri into host plus path, or into a map of query parameters.
 * Both methods print any parsing exception and return what they have, which is null or an empty
 * map.
 */
package com.nd.sdp.android.im.push.util;

import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RequestUtils {

    public static String getHostPath(@NonNull String uriString) {
        String hostPath = null;
        try {
            Uri uri = Uri.parse(uriString);
            String host = uri.getHost();
            String path = uri.getPath();
            hostPath = host + path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hostPath;
    }

    public static Map<String, String> getUriParams(@NonNull String uriString) {
        Map<String, String> params = new HashMap<>();
        try {
            Uri uri = Uri.parse(uriString);
            Set<String> keys = uri.getQueryParameterNames();
            if (keys != null) {
                for (String key : keys) {
                    // For a repeated key, only the first value is kept, so "?a=1&a=2" maps a to
                    // "1".
                    String value = uri.getQueryParameter(key);
                    params.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }

}
