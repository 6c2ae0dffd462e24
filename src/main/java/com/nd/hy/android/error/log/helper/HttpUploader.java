/*
 * Lazily created single wrapper that posts JSON text or fetches a URL synchronously. It returns
 * the response body as a string, or null on a non-2xx status or an I/O error. Both calls share one
 * OkHttpClient, and its interceptor list is switched on each call so that only uploads asked to be
 * gzipped pass through GzipRequestInterceptor.
 */
package com.nd.hy.android.error.log.helper;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class HttpUploader {


    private GzipRequestInterceptor interceptor;

    private static HttpUploader instance;

    public static HttpUploader getInstance() {
        if (instance == null) {
            instance = new HttpUploader();
        }

        return instance;
    }

    private HttpUploader() {

    }

    private MediaType jsonType = MediaType.parse("application/json");

    private OkHttpClient client = new OkHttpClient();

    public String upload(String url, String content,boolean gzip) {
        if (gzip){
            if (interceptor==null){
                interceptor = new GzipRequestInterceptor();
            }
            // The contains check keeps the interceptor from being added again on repeated gzip
            // uploads. The same instance is reused so that remove can find it later.
            if (!client.interceptors().contains(interceptor)) {
                client.interceptors().add(interceptor);
            }
        }else if (interceptor!=null){
            client.interceptors().remove(interceptor);
        }
        RequestBody body = RequestBody.create(jsonType, content);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        try {
            Response response = this.client.newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            }
            // On a failed status the body is closed to release the connection, and control falls
            // through to return null. Callers therefore get the same null for an error status and
            // for a network failure.
            response.body().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String fetch(String url) {
        // Removing the interceptor first keeps an earlier gzip upload from leaving compression
        // switched on. A bodiless GET would pass through it unchanged anyway.
        if (interceptor!=null){
            client.interceptors().remove(interceptor);
        }
        Request request = new Request.Builder()
                .url(url)
                .build();
        try {
            Response response = this.client.newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            }
            response.body().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
