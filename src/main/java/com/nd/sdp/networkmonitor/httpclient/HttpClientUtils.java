/*
 * Two helpers for the request hook: one stores the request headers on the record as a
 * name-to-value JSON object, and the other stamps the request-start timings.
 */
package com.nd.sdp.networkmonitor.httpclient;

import com.nd.sdp.networkmonitor.collect.NetworkRecord;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientUtils {

    /**
     * 将请求头写入传输数据
     *
     * @param transferData 传输数据
     */
    public static void inspectHeaders(NetworkRecord transferData, Header[] headers) {
        // A null array yields an empty object, and a repeated header name keeps its last value,
        // because put overwrites.
        JSONObject newHeaders = new JSONObject();
        if (null != headers) {
            for (Header header : headers) {
                try {
                    newHeaders.put(header.getName(), header.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        transferData.setHeaders(newHeaders);
    }

    /**
     * 请求开始
     *
     * @param transferData 传输数据
     */
    public static void requestStart(NetworkRecord transferData) {
        // One clock read is shared, so all three marks are equal until later hooks overwrite them.
        long now = System.currentTimeMillis();
        transferData.getFirstIndex().setRequestStart(now);
        transferData.getFirstIndex().setResponseHeaderStart(now);
        transferData.getFirstIndex().setFirstArrival(now);
    }

}
