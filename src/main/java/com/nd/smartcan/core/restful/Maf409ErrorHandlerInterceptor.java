/*
 * Watches OkHttp responses for HTTP 409. When the plain-text body parses to an error whose code is
 * MAF/CLIENT_NOT_MATCH, it reports the error to the SecurityDelegate singleton through
 * handleError. The interceptor only peeks at the body: it buffers it and reads a clone, and every
 * path after proceed returns the response as received, so downstream code can still consume the
 * body. Responses without a body, with a non-identity Content-Encoding, with an unsupported
 * charset or with binary-looking content pass through untouched.
 */
package com.nd.smartcan.core.restful;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.security.SecurityDelegate;

import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;

/**
 *  OkHttp 拦截器，拦截HTTP错误码为409（MAF/CLIENT_NOT_MATCH）的情况
 */
public class Maf409ErrorHandlerInterceptor implements Interceptor{

    private static final String TAG = Maf409ErrorHandlerInterceptor.class.getName();

    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {

        if(null == chain) {
            Logger.e(TAG, "chain is null");
            return null;
        }

        Response response = chain.proceed(chain.request());
        if(null == response) {
            Logger.e(TAG, "response is null");
            return null;
        }

        //正常的返回，直接返回
        if(HttpURLConnection.HTTP_CONFLICT != response.code()) {
            //no error
            return response;
        }


        // Compressed bodies such as gzip are skipped because their bytes cannot be read as text
        // here. "identity", in any letter case, counts as not encoded.
        if(!HttpHeaders.hasBody(response) || bodyEncoded(response.headers())) {
            return response;
        }

        ResponseBody responseBody = response.body();
        if(null == responseBody) {
            Logger.e(TAG, "responseBody is null");
            return response;
        }

        Charset charset = UTF8;
        okhttp3.MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            try {
                charset = contentType.charset(UTF8);
            } catch (UnsupportedCharsetException e) {
                Logger.e(TAG, "APF" + e.getMessage());
                return response;
            }
        }

        BufferedSource source = responseBody.source();
        if(null == source) {
            Logger.e(TAG, "responseBody.source() is null");
            return response;
        }

        // Asking for Long.MAX_VALUE bytes makes the source buffer the whole body in memory before
        // it is inspected.
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.buffer();
        if(null == buffer) {
            Logger.e(TAG, "responseBody.source().buffer() is null");
            return response;
        }

        if (!isPlaintext(buffer)) {
            return response;
        }

        // An unknown length (-1) still passes this check; only a declared empty body is skipped.
        if (responseBody.contentLength() != 0) {
            // Reading from a clone leaves the source's buffer intact, so the caller still receives
            // the full body.
            Buffer bufferClone = buffer.clone();
            String responseBodyString = bufferClone.readString(charset);
            ResourceException cause = new ResourceException(Status.CLIENT_ERROR_CLIENT_NOT_MATCH);
            cause.setExtraErrorInfo(ExtraErrorInfo.toObject(responseBodyString));
            ExtraErrorInfo extraErrorInfo = cause.getExtraErrorInfo();
            if(extraErrorInfo != null && ExtraErrorInfo.ERROR_CLIENT_NOT_MATCH.equals(extraErrorInfo.getCode())) {
                SecurityDelegate.getInstance().handleError(null, cause);
            }
        }
        return response;
    }

    private static boolean isPlaintext(Buffer buffer) throws EOFException {
        try {
            Buffer prefix = new Buffer();
            // At most the first 64 bytes are copied and at most 16 code points decoded. A control
            // character other than whitespace, such as NUL, marks the body as binary, while tab or
            // newline is accepted.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            Logger.e(TAG, "APF" + e.getMessage());
            return false; // Truncated UTF-8 sequence.
        }
    }

    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }
}
