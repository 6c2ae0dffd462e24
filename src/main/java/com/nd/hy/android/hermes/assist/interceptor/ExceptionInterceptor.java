/*
 * OkHttp interceptor that stops early when offline, forwards the request and then reads plain-text
 * JSON bodies for server errors. For non-200 responses, token or access-denied codes post an auth
 * event, while other codes are reported with ExceptionReporter on a background task and set the
 * response message. For 200 responses it reads a non-zero "Code" field only when
 * isPoweredByEmpty() holds, doing the same token, rewrite and report steps. Any code for which
 * errorToMessage() returns a non-empty value goes to handleErrorCode(), which may resync time and
 * re-sign, or resend. The body is read from a clone of the buffer, so callers can still consume
 * it, and any parse failure leaves the response as received.
 */
package com.nd.hy.android.hermes.assist.interceptor;

import android.util.Log;

import com.nd.android.exception.BusinessException;
import com.nd.android.exception.ExcLevel;
import com.nd.android.exception.ExceptionReporter;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.R;
import com.nd.hy.android.hermes.assist.model.TextValue;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.http.log.account.AccountAdapter;
import com.nd.hy.android.http.log.account.AccountProvider;
import com.nd.hy.android.http.log.util.MethodCodes;
import com.nd.hy.android.http.log.util.Strings;
import com.nd.smartcan.accountclient.core.AccountException;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.frame.util.AppContextUtils;
import com.nd.smartcan.frame.util.SafeAsyncTask;

import java.io.EOFException;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异常数据拦截器
 */
public class ExceptionInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final String authHeaderName;
    private final String tagName;

    /**
     * Supplies login state, server time sync and MAC values used when a request is signed again.
     */
    private AccountProvider macAuthHelper;

    public ExceptionInterceptor() {
        authHeaderName = "Authorization";
        tagName = "ExceptionInterceptor";
        macAuthHelper = new AccountAdapter();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // 没有网络则直接抛出异常
        if (!CommonUtils.isNetworkConnected(AppContextUtils.getContext())) {
            throw new RuntimeException(AppContextHolder.getString(R.string.no_net_please_check_setting));
        }
        Request request = chain.request();
        Response response = chain.proceed(request);
        final int responseCode = response.code();
        ResponseBody responseBody = response.body();
        long contentLength = responseBody.contentLength();
        // Compressed bodies such as gzip are skipped; only identity or missing Content-Encoding is
        // inspected.
        if (!hasEncodedBody(response.headers())) {
            BufferedSource source = responseBody.source();
            // Loads the whole body into the source buffer so it can be inspected without consuming
            // the stream that callers read.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();
            Charset charset = UTF8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                try {
                    charset = contentType.charset(UTF8);
                } catch (UnsupportedCharsetException e) {
                    // An unsupported charset means the body cannot be decoded, so the response is
                    // returned untouched.
                    return response;
                }
            }
            if (!isTextBody(buffer)) {
                return response;
            }
            // Only a known empty body is skipped; an unknown length of -1 is still parsed.
            if (contentLength != 0) {
                try {
                    // Reading from a clone leaves the original buffer full, so the body remains
                    // readable after this interceptor.
                    Buffer clone = buffer.clone();
                    String json = clone.readString(charset);
                    JSONObject jsonObject = new JSONObject(json);

                    String pinpointTraceId = response.header("Pinpoint-TraceID");
                    if (responseCode != 200) {
                        // 返回码不为200时的异常数据
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        // Access-denied codes post an empty message, while token errors pass along
                        // the server message.
                        if (isTokenError(code) || "WAF/ACCESS_DENIED".equals(code)) {
                            if ("WAF/ACCESS_DENIED".equals(code)) {
                                message = "";
                            }
                            postAuthEvent(new TextValue(message));
                            throw new IllegalArgumentException(message);
                        } else {
                            String errorMessage = errorToMessage(code);
                            if (!StringUtils.isEmpty(errorMessage)) {
                                // Returns whatever handleErrorCode produces, which may be a
                                // response from a resent request.
                                return handleErrorCode(chain, errorMessage, request, response);
                            } else {
                                uploadException(buildRequestException(responseCode, request.url(), request.headers(), json, pinpointTraceId));
                                // Replaces the HTTP reason phrase with the server's message so
                                // later code sees the server text.
                                return response.newBuilder().message(message).build();
                            }
                        }
                    } else {
                        // 返回码为200 时的异常数据
                        if (isPoweredByEmpty(response) && !StringUtils.isEmpty(json)) {
                            // The 200-status error uses capitalised "Code" and "Message" keys,
                            // unlike the lowercase keys read for other statuses.
                            int code = jsonObject.optInt("Code");
                            if (code != 0) {
                                String message = jsonObject.optString("Message");
                                if (isTokenError(message)) {
                                    // Strips the token-error prefixes followed by a full-width
                                    // comma, leaving only the readable part of the message.
                                    String msg = message.replace("UC/AUTH_TOKEN_USED\uff0c", "")
                                            .replace("UC/AUTH_TOKEN_EXPIRED\uff0c", "");
                                    response = response.newBuilder()
                                            .message(msg)
                                            .build();
                                    postAuthEvent(new TextValue(msg));
                                } else {
                                    String errorMessage = errorToMessage(message);
                                    if (!StringUtils.isEmpty(errorMessage)) {
                                        return handleErrorCode(chain, errorMessage, request, response);
                                    }
                                    // 无权限提示
                                    if (!StringUtils.isEmpty(message) && message.contains("mac token is invalid")) {
                                        // A message containing "mac token is invalid" is replaced
                                        // by a localised timeout string and posted as an auth
                                        // event.
                                        message = AppContextHolder.getString(R.string.access_token_timeout);
                                        response = response.newBuilder()
                                                .message(message)
                                                .build();
                                        postAuthEvent(new TextValue(message));
                                    } else { // 服务器的异常都属于这里
                                        // Five-digit or longer codes are divided by 100 so they
                                        // map to HTTP-like values, e.g. 40401 becomes 404 and
                                        // gives REQ_ERR_404.
                                        uploadException(buildRequestException(code > 10000 ? code / 100 : code, request.url(), request.headers(), json, pinpointTraceId));
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return response;
    }

    /**
     * Matches if either token-error code appears anywhere in the text; empty or null input returns
     * false.
     */
    private boolean isTokenError(String message) {
        if (!StringUtils.isEmpty(message) && (message.contains("UC/AUTH_TOKEN_USED") || message.contains("UC/AUTH_TOKEN_EXPIRED"))) {
            return true;
        }
        return false;
    }

    /**
     * Switches on exact code strings; when a resend fails or no case matches, the given response
     * is returned.
     */
    private Response handleErrorCode(Chain chain, String errorMessage, Request request, Response response) {
        switch (errorMessage) {
            // Syncs the server time first so the new MAC is built from the corrected clock, then
            // resends the re-signed request.
            case "UC/AUTH_INVALID_TIMESTAMP": {
                try {
                    // 同步服务器时间
                    macAuthHelper.syncServerTime();
                    // 重发请求
                    Request newRequest = signRequest(request);
                    return chain.proceed(newRequest);
                } catch (AccountException | IOException e) {
                    e.printStackTrace();
                }
            }
            break;
            case "UC/AUTH_INVALID_TOKEN":
            // Both codes rewrite the message to the timeout text and post the auth event with a
            // null payload.
            case "UC/AUTH_TOKEN_EXPIRED": {
                response = response.newBuilder()
                        .message(AppContextHolder.getString(R.string.access_token_timeout))
                        .build();
                // 身份过期
                notifyInvalidToken();
            }
            break;
            // Resends the unchanged request; the Authorization header is not rebuilt.
            case "UC/NONCE_INVALID": {
                try {
                    // 重发请求
                    return chain.proceed(request);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            break;
        }
        return response;
    }

    /**
     * Only a logged-in user gets a new header; otherwise the request goes out as it was.
     */
    private Request signRequest(Request request) {
        boolean loggedIn = macAuthHelper.isLoggedIn();
        if (loggedIn) {
            return request.newBuilder()
                    .removeHeader(authHeaderName)
                    .addHeader(authHeaderName, buildAuthorization(request))
                    .build();
        }
        return request;
    }

    private void notifyInvalidToken() {
        postAuthEvent(null);
    }

    /**
     * Every auth problem is posted under the single "UC/AUTH_INVALID_TOKEN" event name, after
     * EventBus2.clearEvents is called with an empty array.
     */
    private void postAuthEvent(TextValue value) {
        EventBus2.clearEvents(new String[]{});
        EventBus2.postEvent("UC/AUTH_INVALID_TOKEN", value);
    }

    /**
     * Returns true if the body in question probably contains human readable text.
     * Uses a small sample of code points to detect.
     *
     * @param buffer 响应体缓冲
     * @return boolean
     */
    static boolean isTextBody(Buffer buffer) {
        try {
            // Just check the first 64 bytes for text
            Buffer prefix = new Buffer();
            // Samples at most 64 bytes and reads up to 16 code points from them, so longer bodies
            // are judged only by their start.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                // Control characters other than whitespace mark binary data; tabs and newlines in
                // JSON pass.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            // A multi-byte character cut off at the sample end lands here and counts as not text.
            return false; // Truncated UTF-8 sequence.
        }
    }

    private boolean hasEncodedBody(Headers headers) {
        String encoding = headers.get("Content-Encoding");
        return encoding != null && !encoding.equalsIgnoreCase("identity");
    }

    /**
     * Status 400 to 500 inclusive gives "REQ_ERR_" plus the code, e.g. 404 gives REQ_ERR_404; any
     * other value, such as 200 or 503, gives plain REQ_ERR.
     */
    private BusinessException buildRequestException(int code, HttpUrl url, Headers headers, String json, String traceId) {
        String errorCode;
        if (code >= 400 && code <= 500) {
            errorCode = "REQ_ERR_" + code;
        } else {
            errorCode = "REQ_ERR";
        }
        BusinessException exception = new BusinessException("beikao-android-log", errorCode, json);
        exception.setLevel(ExcLevel.ERROR);
        Map<String, Object> map = new HashMap<>();
        if (url != null) {
            map.put("url", url.toString());
        }
        if (headers != null) {
            map.put("header", headers.toString());
        }
        // The trace id comes from the response's trace header and is set only when present.
        if (!StringUtils.isEmpty(traceId)) {
            exception.setTraceId(traceId);
        }
        exception.setExtras(map);
        return exception;
    }

    /**
     * Reporting runs in a SafeAsyncTask so the interceptor returns without waiting for the upload.
     */
    private void uploadException(final BusinessException exception) {
        new SafeAsyncTask<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return reportException();
            }

            @Override
            protected void onSuccess(Boolean result) throws Exception {
                updateStatus(result);
            }

            public Boolean reportException() throws Exception {
                return ExceptionReporter.report(exception);
            }

            protected void updateStatus(Boolean result) throws Exception {
                super.onSuccess(result);
                if (result) {
                    Log.d(tagName, "upload exception success");
                }
            }
        }.execute();
    }

    /**
     * Reads the X-Powered-By header; the result decides whether 200 responses are checked for an
     * error code.
     */
    public boolean isPoweredByEmpty(Response response) {
        String mafPoweredBy = response.header("X-Powered-By");
        return !StringUtils.isEmpty(mafPoweredBy) && "".equals(mafPoweredBy);
    }

    /**
     * 错误码转换为错误描述
     */
    private String errorToMessage(String error) {
        // An empty or null input returns "", which callers treat as not needing handleErrorCode.
        if (StringUtils.isEmpty(error)) {
            return "";
        }
        String message = "";
        if (error.contains("UC/AUTH_INVALID_TIMESTAMP")) {
            message = "";
        } else if (error.contains("UC/AUTH_INVALID_TOKEN")) {
            message = "";
        } else if (error.contains("UC/AUTH_TOKEN_EXPIRED")) {
            message = "";
        } else if (error.contains("UC/NONCE_INVALID")) {
            message = "";
        } else if (error.contains("ELEARNING/PROJECT_NOT_AVAILABLE")) {
            message = "";
        }
        return message;
    }

    /**
     * Builds a MAC header from the request method, the URL authority and the path
     * Strings.substringAfter returns for the authority and URI; a parse failure yields "".
     */
    private String buildAuthorization(Request chain) {
        URI uri = URI.create(chain.url().toString());
        String asset = uri.getAuthority();
        String urlPath = Strings.substringAfter(asset, uri.toString());
        String header = macAuthHelper.calculateMac(MethodCodes.methodCode(chain.method()), asset, urlPath, false);
        String authorization = "";
        try {
            JSONObject jsonObject = new JSONObject(header);
            authorization = " MAC id=\"";
            authorization += jsonObject.optString("access_token") + "\"";
            authorization += ",nonce=\"" + jsonObject.optString("nonce") + "\"";
            authorization += ",mac=\"" + jsonObject.optString("mac") + "\"";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return authorization;
    }
}
