/*
 * Converts between Retrofit 1's request and response types and OkHttp 3's. execute prepares the
 * request with the interceptor, builds an OkHttp request with the same headers, method and
 * streamed body, and runs it synchronously. It then logs the call and copies the status, headers
 * and fully read body back into a Retrofit Response.
 */
package com.nd.hy.android.http.log;

import android.util.Log;

import com.nd.hy.android.http.log.interceptor.AuthInterceptor;
import com.nd.hy.android.http.log.interceptor.Interceptor2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okio.BufferedSink;
import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedOutput;

/**
 * Retrofit 1 client over OkHttp 3: each request gets an empty body where its method needs one and
 * is signed (MAC Authorization and client headers) before it is sent; method, URL, status and time
 * are logged.
 */
public class LogClient implements Client {
    private static final String TAG = "HttpLog";

    /**
     * Supplied by the caller and exposed through getClient, so its configuration stays with the
     * caller.
     */
    private final OkHttpClient client;

    private final Interceptor2 interceptor = new AuthInterceptor();

    public LogClient(OkHttpClient client) {
        this.client = client;
    }

    public OkHttpClient getClient() {
        return client;
    }

    @Override
    public Response execute(Request request) throws IOException {
        // The body is filled in before signing, so signRequest receives the request as it will be
        // sent.
        request = interceptor.emptyBodyIfAbsent(request);
        request = interceptor.signRequest(request);
        // OkHttp's execute returns once the headers arrive, so the logged time excludes reading
        // the body in toRetrofitResponse.
        long start = System.currentTimeMillis();
        okhttp3.Response response = client.newCall(toOkRequest(request)).execute();
        Log.d(TAG, request.getMethod() + " " + request.getUrl() + " -> " + response.code()
                + " (" + (System.currentTimeMillis() - start) + "ms)");
        return toRetrofitResponse(request.getUrl(), response);
    }

    private static okhttp3.Request toOkRequest(Request request) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        for (Header header : request.getHeaders()) {
            // OkHttp rejects null header values, so they are sent as empty strings.
            builder.addHeader(header.getName(), header.getValue() == null ? "" : header.getValue());
        }
        // OkHttp's method check throws for a null body on methods that require one, such as POST,
        // and for a body on GET or HEAD.
        builder.method(request.getMethod(), toOkBody(request.getBody()));
        return builder.build();
    }

    private static RequestBody toOkBody(final TypedOutput body) {
        if (body == null) {
            return null;
        }
        // MediaType.parse gives null for a string it cannot parse, so the body may carry no
        // content type.
        final MediaType type = body.mimeType() == null ? null : MediaType.parse(body.mimeType());
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return type;
            }

            @Override
            public long contentLength() {
                // A length of -1 tells OkHttp the size is unknown.
                return body.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Writes through a stream view of OkHttp's sink and flushes without closing, since
                // closing the stream would close the sink.
                OutputStream out = sink.outputStream();
                body.writeTo(out);
                out.flush();
            }
        };
    }

    private static Response toRetrofitResponse(String url, okhttp3.Response response) throws IOException {
        List<Header> headers = new ArrayList<>();
        // Copies by index, so repeated header names stay separate entries in their original order.
        for (int i = 0; i < response.headers().size(); i++) {
            headers.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        TypedByteArray body = null;
        if (response.body() != null) {
            // A missing content type becomes application/octet-stream below.
            MediaType type = response.body().contentType();
            // bytes() reads the whole body into memory and closes it, so the OkHttp response needs
            // no further closing.
            byte[] bytes = response.body().bytes();
            // an empty body (204) is no body: Retrofit then converts nothing (Observable<Void>)
            body = bytes.length == 0 ? null
                    : new TypedByteArray(type == null ? "application/octet-stream" : type.toString(), bytes);
        }
        // Status and reason come from OkHttp, and the URL is the one that was requested.
        return new Response(url, response.code(), response.message(), headers, body);
    }
}
