/*
 * Static helpers for ClientResource. They convert JSON to and from objects and maps, read response
 * bodies, map PerformException to ResourceException, build request bodies, and produce language,
 * user-agent, cookie and trace-id strings. Body building relies on an IClientResourceUtils set
 * through setIClientResourceUtils. Without it, multipart fields from objects are dropped and form
 * bodies throw. The only shared state is two static fields: that implementation and the app
 * language.
 */
package com.nd.smartcan.core.restful;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.nd.android.smartcan.network.exception.PerformException;
import com.nd.android.smartcan.network.mime.TypedFile;
import com.nd.android.smartcan.network.mime.TypedMultipart;
import com.nd.android.smartcan.network.mime.TypedOutput;
import com.nd.android.smartcan.network.mime.TypedString;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.utilsimp.jackson.ObjectMapperHelper;
import com.nd.smartcan.coreimp.restful.IClientResourceUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/** Helpers of ClientResource: JSON in and out, bodies, errors, headers and trace ids. */
public final class ClientResourceUtils {

    private static final String TAG = "ClientResourceUtils";
    /**
     * One shared generator supplies every span id.
     */
    private static final Random RANDOM = new Random();
    /**
     * Names are stored in lower case; isRfcDefinedHeadField lowercases its input with
     * Locale.ENGLISH, so "Content-Type" matches.
     */
    private static final Set<String> RFC_HEADERS = new HashSet<String>(Arrays.asList(
            "accept", "accept-charset", "accept-encoding", "accept-language", "accept-ranges", "age",
            "allow", "authorization", "cache-control", "connection", "content-encoding",
            "content-language", "content-length", "content-location", "content-md5", "content-range",
            "content-type", "cookie", "date", "etag", "expect", "expires", "from", "host", "if-match",
            "if-modified-since", "if-none-match", "if-range", "if-unmodified-since", "last-modified",
            "location", "max-forwards", "pragma", "proxy-authenticate", "proxy-authorization", "range",
            "referer", "retry-after", "server", "te", "trailer", "transfer-encoding", "upgrade",
            "user-agent", "vary", "via", "warning", "www-authenticate"));

    /**
     * Null until setIClientResourceUtils is called; genTypedOutput checks it before each use.
     */
    private static IClientResourceUtils sClientResourceUtils;
    /**
     * When non-empty, overrides the system locale in getAppMafAcceptLanguage.
     */
    private static String sAppLanguage;

    private ClientResourceUtils() {
    }

    public static void setIClientResourceUtils(IClientResourceUtils utils) {
        sClientResourceUtils = utils;
    }

    public static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * A new JsonConverter is used per call; conversion errors surface as ResourceException.
     */
    public static <T> T stringToObj(String json, Class<T> clazz) throws ResourceException {
        return new JsonConverter().toObject(json, clazz);
    }

    @SuppressWarnings("unchecked")
    public static <T> T stringToObj(String json, IJsonConverter converter) {
        // A null converter gives null; the cast to T is unchecked, so a wrong type only fails as
        // ClassCastException where the caller assigns the result.
        if (converter == null) {
            return null;
        }
        return (T) converter.toObject(json);
    }

    public static String turnObjectToJsonParams(Object obj) throws ResourceException {
        return new JsonConverter().toString(obj);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> turnJsonStringToMap(String json) {
        // Null or empty text and unparsable JSON both give an empty mutable map, with parse
        // failures only logged, so callers cannot tell them apart.
        if (isEmptyString(json)) {
            return new HashMap<String, Object>();
        }
        try {
            return ObjectMapperHelper.getObjectMapper().readValue(json, Map.class);
        } catch (IOException e) {
            Logger.w(TAG, "turnJsonStringToMap " + e.getMessage());
            return new HashMap<String, Object>();
        }
    }

    /** JSON object text as a map, read with Json2Std; null when it is not an object. */
    public static Map<String, Object> turnJsonStringToMapByJson2Std(String json) {
        // Null or empty input also gives null here, unlike turnJsonStringToMap, which returns an
        // empty map.
        if (isEmptyString(json)) {
            return null;
        }
        Json2Std json2Std = new Json2Std(json);
        return json2Std.isMap() ? json2Std.getResultMap() : null;
    }

    /** The body of a response as UTF-8 text; null when there is none. */
    public static String readFromInputStream(HttpResponse response) {
        if (response == null) {
            return null;
        }
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return null;
        }
        try {
            // A read failure is logged and gives null, the same result as a missing body.
            return EntityUtils.toString(entity, "UTF-8");
        } catch (IOException e) {
            Logger.w(TAG, "readFromInputStream " + e.getMessage());
            return null;
        }
    }

    /** A failed request as ResourceException: the HTTP status and the server's error body, or the connection failure. */
    public static ResourceException toResourceException(PerformException e) {
        ResourceException exception;
        HttpResponse response = e.getResponse();
        // With a status line, the exception takes the status code and reason phrase; a non-empty
        // error body is added as ExtraErrorInfo.
        if (response != null && response.getStatusLine() != null) {
            exception = new ResourceException(new Status(response.getStatusLine().getStatusCode(),
                    response.getStatusLine().getReasonPhrase()));
            String body = readFromInputStream(response);
            if (!isEmptyString(body)) {
                exception.setExtraErrorInfo(ExtraErrorInfo.toObject(body));
            }
        } else {
            // With no response, the cause is classified: SocketTimeoutException means timeout,
            // UnknownHostException means unknown host, and anything else, including a null cause,
            // means connection failed.
            Throwable cause = e.getCause();
            Status status;
            if (cause instanceof SocketTimeoutException) {
                status = Status.CONNECTOR_ERROR_NETWORK_CONNECTION_TIMEOUT;
            } else if (cause instanceof UnknownHostException) {
                status = Status.CLIENT_ERROR_UNKNOWN_HOST;
            } else {
                status = Status.CONNECTOR_ERROR_NETWORK_CONNECTION_FAILED;
            }
            exception = new ResourceException(status);
        }
        // Keeps the original PerformException reachable through getCause.
        exception.initCause(e);
        return exception;
    }

    public static TypedOutput genTypedOutput(ParamsType type, String paramsString, Object paramsObj,
                                             Map<String, String> paramsMap, Map<String, File> uploadFiles)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // Files take precedence over the type: any non-empty uploadFiles gives a multipart body,
        // whatever ParamsType says, and paramsString is not used.
        if (uploadFiles != null && !uploadFiles.isEmpty()) {
            TypedMultipart multipart = new TypedMultipart();
            // Object fields come first, then paramsMap entries overwrite equal keys: an object
            // with a=1 and a map with a=2 send a=2.
            Map<String, String> fields = sClientResourceUtils != null
                    ? sClientResourceUtils.turnObjToMap(paramsObj) : new HashMap<String, String>();
            if (paramsMap != null) {
                fields.putAll(paramsMap);
            }
            for (Map.Entry<String, String> field : fields.entrySet()) {
                multipart.addPart(field.getKey(), new TypedString(String.valueOf(field.getValue())));
            }
            // Files are added after the text fields, each as application/octet-stream under its
            // map key.
            for (Map.Entry<String, File> file : uploadFiles.entrySet()) {
                multipart.addPart(file.getKey(), new TypedFile("application/octet-stream", file.getValue()));
            }
            return multipart;
        }
        // Form bodies are built entirely by the implementation; without one, an
        // IllegalStateException is thrown.
        if (type == ParamsType.FORM) {
            if (sClientResourceUtils == null) {
                throw new IllegalStateException("IClientResourceUtils is not set");
            }
            return sClientResourceUtils.getFormTypedOutput(paramsString, paramsObj, paramsMap);
        }
        // The first non-null source wins: paramsString as is, else paramsObj serialized, else
        // paramsMap serialized.
        String json = null;
        try {
            if (paramsString != null) {
                json = paramsString;
            } else if (paramsObj != null) {
                json = turnObjectToJsonParams(paramsObj);
            } else if (paramsMap != null) {
                json = turnObjectToJsonParams(paramsMap);
            }
        } catch (ResourceException e) {
            // A serialization failure is rethrown unchecked as IllegalArgumentException, keeping
            // only the message.
            throw new IllegalArgumentException(e.getMessage());
        }
        // When all three sources are null, there is no body.
        if (json == null) {
            return null;
        }
        return new TypedString(json, "application/json; charset=UTF-8");
    }

    public static void setAppLanguage(String language) {
        sAppLanguage = language;
    }

    /** The language the app set, else the system's (e.g. zh-CN). */
    public static String getAppMafAcceptLanguage() {
        return TextUtils.isEmpty(sAppLanguage) ? getMafAcceptLanguage() : sAppLanguage;
    }

    public static String getMafAcceptLanguage() {
        // For example, language zh with country CN gives "zh-CN", and an empty country gives just
        // "zh".
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return TextUtils.isEmpty(country) ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    public static String getAppName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public static String getMafUserAgent(Context context) {
        String version = "";
        if (context != null) {
            try {
                // Any failure in the version lookup is ignored and leaves the version empty; a
                // null versionName is also written as empty.
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception ignored) {
            }
        }
        // Gives "Android/<release> (<model>) <package>/<version>"; a null context leaves the
        // package and version empty.
        return "Android/" + Build.VERSION.RELEASE + " (" + Build.MODEL + ") "
                + getAppName(context) + "/" + (version == null ? "" : version);
    }

    public static String appendUserAgent(String userAgent, String append) {
        // An empty append returns userAgent unchanged, even when it is null; an empty userAgent
        // returns append; otherwise the two are joined by one space.
        if (isEmptyString(append)) {
            return userAgent;
        }
        if (isEmptyString(userAgent)) {
            return append;
        }
        return userAgent + " " + append;
    }

    public static boolean isRfcDefinedHeadField(String key) {
        return key != null && RFC_HEADERS.contains(key.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Pairs are joined as name=value with "; " between them: [(a,1),(b,null)] gives "a=1; b=". A
     * null or empty list gives "".
     */
    public static String turnCookieListToString(List<NameValuePair> cookies) {
        if (cookies == null || cookies.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : cookies) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(pair.getName()).append('=').append(pair.getValue() == null ? "" : pair.getValue());
        }
        return sb.toString();
    }

    /** Every printable ASCII character, 0x20 (space) to 0x7E (~): the characters Uri.encode may leave as they are. */
    public static String getCharsInASCII20To126() {
        // 0x7E - 0x20 + 1 = 95 characters, so the capacity fits exactly.
        StringBuilder sb = new StringBuilder(95);
        for (char c = 0x20; c <= 0x7e; c++) {
            sb.append(c);
        }
        return sb.toString();
    }

    public static String getPinpoint_TraceID() {
        // 32 hex characters: a random UUID with its hyphens removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getPinpoint_SpanID() {
        // Masking with Long.MAX_VALUE clears the sign bit, so the decimal is 0 to 2^63-1; for
        // example, -1 becomes 9223372036854775807.
        return String.valueOf(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    public static String getPinpoint_ProxyApp(String appName) {
        // Null becomes "", and any other name is returned unchanged.
        return appName == null ? "" : appName;
    }
}
