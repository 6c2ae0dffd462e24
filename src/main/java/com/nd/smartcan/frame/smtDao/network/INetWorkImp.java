/*
 * Sends one request synchronously with OkHttp and wraps the reply in a DefaultData. Each call
 * builds its own client with the chain's connect, read and write timeouts, copies the header set
 * and attaches the message as a UTF-8 JSON body. It then blocks until the response arrives, and
 * connection failures reach the caller's retry loop as IOException.
 */
package com.nd.smartcan.frame.smtDao.network;

import com.nd.smartcan.frame.smtDao.DaoHeader;
import com.nd.smartcan.frame.smtDao.IDaoInterceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class INetWorkImp implements INetWork {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @Override
    public IData request(String url, String method, DaoHeader headers, String requestMessage, DaoHeader extendInfo, IDaoInterceptor.IDaoChain chain) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(chain.connectTimeoutMillis(), TimeUnit.MILLISECONDS)
                .readTimeout(chain.readTimeoutMillis(), TimeUnit.MILLISECONDS)
                .writeTimeout(chain.writeTimeoutMillis(), TimeUnit.MILLISECONDS)
                .build();
        Headers.Builder target = new Headers.Builder();
        // Null values are skipped and names go in unchanged, so any encoding must already have
        // been applied by the caller.
        if (headers != null) {
            for (String name : headers.names()) {
                String value = headers.get(name);
                if (value !=null)
                    target.add(name, value);
            }
        }
        RequestBody body = null;
        // A null or whitespace-only message sends no body.
        if (requestMessage != null && requestMessage.trim().isEmpty() == false) {
            body = RequestBody.create(JSON, requestMessage);
        }
        Request request = new Request.Builder()
                .url(url)
                .method(method, body)
                .headers(target.build())
                .build();

        Response response = client.newCall(request).execute();
        DefaultData defaultData = null;
        if (response != null) {
            // string() reads the whole body into memory; a null body gives a null response
            // message.
            String responseMessage = response.body() != null ? response.body().string() : null;
            defaultData = new DefaultData(responseMessage, response.code(), response.message(), response.isSuccessful());
        }
        return defaultData;
    }
}
