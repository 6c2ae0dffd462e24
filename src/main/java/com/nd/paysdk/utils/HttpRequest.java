/*
 * Sends a form-encoded POST and reports the result through a callback. postAsync builds the body
 * with getRequestData and writes it. On HTTP 200 it reads the whole response with
 * dealResponseResult and passes the bytes to onSuccess. Any other status, or an IOException, is
 * turned into text from the networkErrorResId string and passed to onFailed.
 */
package com.nd.paysdk.utils;

import android.content.Context;

import com.nd.paysdk.resources.StringIds;
import com.nd.sdp.networkmonitor.urlconnection.UrlConnectionDelegate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class HttpRequest {
    public static void postAsync(final Context context, final String url, final Map<String, String> params,
                                 final RequestCallback callback) {
        // Called from the main or JavaBridge thread, this runs on a pool thread. From any other
        // thread it runs inline, so the callback fires before postAsync returns.
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                String data = getRequestData(params);
                byte[] postData = data.getBytes();
                HttpURLConnection conn = null;
                try {
                    URL mUrl = new URL(url);
                    conn = (HttpURLConnection) UrlConnectionDelegate.openConnection(mUrl.openConnection());
                    conn.setConnectTimeout(3000);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // The length is taken from the same byte array that is written below, so it
                    // matches the body.
                    conn.setRequestProperty("Content-Length", String.valueOf(postData.length));
                    conn.setReadTimeout(30000);
                    OutputStream outputStream = conn.getOutputStream();
                    outputStream.write(postData);
                    // getResponseCode sends the request and waits for the status. Only exactly 200
                    // counts as success, so a 204 goes to onFailed with 204 as the format
                    // argument.
                    int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();
                        byte[] responseData = dealResponseResult(inputStream);
                        callback.onSuccess(responseData);
                    } else {
                        String errorText = context.getString(StringIds.networkErrorResId, responseCode);
                        callback.onFailed(errorText);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Timeouts reach this branch too, as SocketTimeoutException is an IOException.
                    // The exception message fills the format argument.
                    String errorText = context.getString(StringIds.networkErrorResId, e.getMessage());
                    callback.onFailed(errorText);
                }
            }

        });
    }

    /**
     * Post请求网络参数
     */
    static String getRequestData(Map<String, String> params) {
        // Joins entries as key=value with & between pairs, following the map's iteration order.
        // Only values are UTF-8 URL-encoded, so {a: "x y"} gives "a=x+y". An empty map gives "".
        // An exception, such as URLEncoder failing on a null value, is printed, and the text built
        // so far is returned.
        StringBuilder result = new StringBuilder();
        try {
            boolean first = true;
            Iterator<Entry<String, String>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                if (first) {
                    first = false;
                } else {
                    result.append("&");
                }
                Entry<String, String> entry = it.next();
                result.append(entry.getKey());
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Copies the stream in 1 KB chunks until read returns -1. A read error stops the loop and
     * returns only the bytes read before it.
     */
    static byte[] dealResponseResult(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArrayOutputStream.toByteArray();
    }

    public interface RequestCallback {
        /**
         * Called when the request succeeds.
         */
        void onSuccess(byte[] data);

        /**
         * Called when the request fails.
         */
        void onFailed(String error);
    }
}
