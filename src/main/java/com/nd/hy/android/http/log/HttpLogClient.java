package com.nd.hy.android.http.log;

import android.content.Context;
import android.util.Log;

import com.nd.hy.android.http.log.util.EmptyBody;
import com.nd.hy.android.http.log.util.RequestUtils;

import java.io.IOException;

import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;

/**
 * Retrofit 1 client of its own over OkHttp 2, for modules without the shared client: gives an empty
 * body to requests whose method needs one and logs method, URL, status and time.
 */
public class HttpLogClient extends OkClient {
    private static final String TAG = "HttpLog";

    public HttpLogClient(Context context) {
        super();
    }

    @Override
    public Response execute(Request request) throws IOException {
        if (RequestUtils.permitsRequestBody(request) && RequestUtils.hasEmptyBody(request)) {
            request = new Request(request.getMethod(), request.getUrl(), request.getHeaders(), EmptyBody.EMPTY);
        }
        long start = System.currentTimeMillis();
        Response response = super.execute(request);
        Log.d(TAG, request.getMethod() + " " + request.getUrl() + " -> " + response.getStatus()
                + " (" + (System.currentTimeMillis() - start) + "ms)");
        return response;
    }
}
