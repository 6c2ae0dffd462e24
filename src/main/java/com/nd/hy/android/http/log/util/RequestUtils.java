/*
 * Request checks for AuthInterceptor: body permission comes from OkHttp's HttpMethod, and a body
 * counts as empty only when it is null, so a zero-length EmptyBody counts as present.
 */
package com.nd.hy.android.http.log.util;

import com.squareup.okhttp.internal.http.HttpMethod;

import retrofit.client.Request;
import retrofit.mime.TypedOutput;

public class RequestUtils {

    public static boolean permitsRequestBody(Request r) {
        String method = r.getMethod();
        return HttpMethod.permitsRequestBody(method);
    }

    public static boolean hasEmptyBody(Request request) {
        TypedOutput body = request.getBody();
        return (body == null);
    }
}
