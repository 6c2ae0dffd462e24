package com.nd.hy.android.http.log;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The signed, logged client over a client of its own (for modules that have no shared client).
 */
public class HttpLogClient extends LogClient {

    public HttpLogClient(Context context) {
        super(new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build());
    }
}
