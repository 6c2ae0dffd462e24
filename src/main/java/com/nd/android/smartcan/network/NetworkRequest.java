/*
 * Describes one HTTP request through a fluent builder. url() creates the instance, and chained
 * setters fill in the method, timeouts, DNS flag, headers, body output and retry policy, each
 * returning the same object. Adding a header through these methods first removes every header with
 * that name. The body defaults lazily to a form-urlencoded output, which outputParams exposes for
 * adding fields.
 */
package com.nd.android.smartcan.network;

import android.net.Uri;

import com.nd.android.smartcan.network.mime.TypedFormUrlEncoded;
import com.nd.android.smartcan.network.mime.TypedOutput;
import com.nd.android.smartcan.network.retry.RetryPolicy;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class NetworkRequest {

    private static final int DEFAULT_CONNECT_TIMEOUT_MS = 15000;//15s
    private static final int DEFAULT_READ_TIMEOUT_MS = 20000;//20s

    private String url;
    private int method = 0;
    private boolean optimizeDns = true; //是否进行DNS解析，默认是进行
    private int timeoutMs = DEFAULT_CONNECT_TIMEOUT_MS;
    private int readTimeoutMs = DEFAULT_READ_TIMEOUT_MS;
    private List<Header> headers = new ArrayList<>();
    private TypedOutput output;
    /**
     * Each request starts with its own clone of NONE rather than the shared instance.
     */
    private RetryPolicy retryPolicy = RetryPolicy.NONE.clone();

    public static NetworkRequest url(String url) {
        NetworkRequest request = new NetworkRequest();
        request.url = url;
        return request;
    }

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public int getReadTimeoutMs() {
        return readTimeoutMs;
    }

    public NetworkRequest method(int method) {
        this.method = method;
        return this;
    }

    public NetworkRequest optimizeDns(boolean optimizeDns) {
        this.optimizeDns = optimizeDns;
        return this;
    }

    /**
     * Returns the argument with its own type so the caller can keep configuring the concrete
     * output. Passing null clears the body, and a later getOutput recreates the form-urlencoded
     * default.
     */
    public <T extends TypedOutput> T output(T output) {
        this.output = output;
        return output;
    }

    /**
     * Goes through getOutput, so a request with no body first gets a fresh TypedFormUrlEncoded; it
     * throws only when some other TypedOutput type was set.
     */
    public TypedFormUrlEncoded outputParams() {
        TypedOutput output = getOutput();
        if (output == null || !(output instanceof TypedFormUrlEncoded)) {
            throw new IllegalArgumentException("TypedOutput Type Error");
        }
        return (TypedFormUrlEncoded) output;
    }

    public NetworkRequest resetUrl(String url) {
        this.url = url;
        return this;
    }

    public NetworkRequest addHeader(String key, String value) {
        // A null key or value is ignored and leaves the headers unchanged.
        if (key == null || value == null) {
            return this;
        }
        addHeader(new BasicHeader(key, value));
        return this;
    }

    public NetworkRequest addHeader(Header header) {
        if (header == null || header.getName() == null || header.getName().isEmpty()) {
            return this;
        }

        // Removing before adding keeps one entry per name. A header with a null value therefore
        // deletes the existing entry without adding a replacement.
        removeHeader(header.getName());

        if (header.getValue() != null) {
            headers.add(header);
        }
        return this;
    }

    public NetworkRequest addHeaders(List<Header> headers) {
        if (headers != null) {
            for (Header header : headers) {
                if (header == null) {
                    continue;
                }

                // Headers with null names are skipped here; empty names reach addHeader, which
                // ignores them.
                String name = header.getName();
                if (null == name) {
                    continue;
                }

                removeHeader(name);
                addHeader(header);
            }
        }

        return this;
    }

    public NetworkRequest removeHeader(String key) {
        if (key != null && key != "" && headers != null) {
           // Walks backwards so that a removal does not shift indexes still to be visited, and
           // every match is removed, not only the first.
           for (int i = headers.size() - 1;i >= 0; i --) {
               Header header = headers.get(i);
               if (header == null) {
                   continue;
               }

               String name = header.getName();
               if (name == null) {
                   continue;
               }

               if (key.equals(name)) {
                   headers.remove(header);
               }
           }
        }
        return this;
    }

    public NetworkRequest timeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    public NetworkRequest readTimeoutMs(int readTimeoutMs) {
        this.readTimeoutMs = readTimeoutMs;
        return this;
    }

    public NetworkRequest retryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public TypedOutput getOutput() {
        // Lazily installs an empty form-urlencoded body, so this never returns null, and calling
        // it changes what getBodyContentType reports afterwards.
        if (output == null) {
            output = new TypedFormUrlEncoded();
        }
        return output;
    }

    public String getBodyContentType() {
        // Reads the field directly, so before any body exists it returns an empty string instead
        // of creating the default output.
        if (output == null) {
            return "";
        }
        return output.mimeType();
    }


    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public boolean isOptimizeDns() {
        return optimizeDns;
    }

    /**
     * Converts <code>params</code> into an application/x-www-form-urlencoded encoded string.
     */
    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        // Null or empty params, or a null encoding, give null rather than an empty array.
        if (null == params || params.isEmpty() || null == paramsEncoding || "" == paramsEncoding) {
            return null;
        }
        try {
            // In the map's iteration order, entries a→1 and b→2 build a=1&b=2&, and the step below
            // drops the final & to leave a=1&b=2.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(Uri.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(Uri.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            //delete the last character '&' for encodedParams.
            encodedParams.deleteCharAt(encodedParams.length() - 1);
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // An unknown charset name from getBytes becomes an unchecked exception that carries
            // the name.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }
}
