/*
 * Runs an HTTP exchange over a connection that the subclass opens: performRequest loops over
 * performOnce, which may rewrite the URL, applies the TLS settings given at construction, sends
 * method, headers and body, and reads status, body and headers into an in-memory response before
 * the connection is dropped. I/O failures and non-2xx answers both become PerformException; one
 * that carries a response is thrown at once, while one with only a cause is handed to the
 * request's RetryPolicy and the exchange is tried again.
 */
package com.nd.android.smartcan.network;

import com.nd.android.smartcan.network.base.UrlConverter;
import com.nd.android.smartcan.network.exception.PerformException;
import com.nd.android.smartcan.network.mime.TypedOutput;
import com.nd.android.smartcan.network.retry.RetryPolicy;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Sends requests over HttpURLConnection (opened by the subclass): method, headers, timeouts and
 * body from the NetworkRequest; the answer is read whole into an HttpResponse. A non-2xx answer
 * or an I/O failure becomes a PerformException, which the request's RetryPolicy may retry.
 */
public abstract class NetworkClientImpl implements NetworkClient {

    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

    private final SSLSocketFactory mSslSocketFactory;
    private final HostnameVerifier mHostnameVerifier;

    protected NetworkClientImpl(SSLSocketFactory sslSocketFactory, HostnameVerifier hostnameVerifier) {
        mSslSocketFactory = sslSocketFactory;
        mHostnameVerifier = hostnameVerifier;
    }

    protected abstract HttpURLConnection createConnection(URL url) throws IOException;

    @Override
    public HttpResponse performRequest(NetworkRequest request) throws PerformException {
        RetryPolicy retryPolicy = request.getRetryPolicy();
        // The loop has no attempt count of its own; it ends on a returned response or on an
        // exception thrown here or out of retry, so any limit rests with the policy.
        while (true) {
            try {
                return performOnce(request);
            } catch (PerformException e) {
                // only failures without an answer are retried
                if (e.getResponse() != null || retryPolicy == null) {
                    throw e;
                }
                retryPolicy.retry(e);
            }
        }
    }

    private HttpResponse performOnce(NetworkRequest request) throws PerformException {
        String url = request.getUrl();
        UrlConverter converter = NetworkOptions.getUrlConverter();
        // The URL is rewritten on each attempt, only when the request asks for it and a converter
        // is registered; otherwise the request's URL is used as is.
        if (request.isOptimizeDns() && converter != null) {
            url = converter.convertUrl(url);
        }
        HttpURLConnection connection = null;
        try {
            connection = createConnection(new URL(url));
            if (connection == null) {
                throw new PerformException("no connection for " + url);
            }
            // TLS settings apply only to HTTPS connections, and each one only when given, so a
            // null leaves the connection's default in place.
            if (connection instanceof HttpsURLConnection) {
                if (mSslSocketFactory != null) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(mSslSocketFactory);
                }
                if (mHostnameVerifier != null) {
                    ((HttpsURLConnection) connection).setHostnameVerifier(mHostnameVerifier);
                }
            }
            connection.setConnectTimeout(request.getTimeoutMs());
            connection.setReadTimeout(request.getReadTimeoutMs());
            connection.setUseCaches(false);
            connection.setDoInput(true);
            int method = request.getMethod();
            // The request's method is an index into METHODS, and anything outside 0 to 7 falls
            // back to GET: for example, 3 gives DELETE and 9 gives GET.
            String methodName = method >= 0 && method < METHODS.length ? METHODS[method] : "GET";
            connection.setRequestMethod(methodName);
            for (Header header : request.getHeaders()) {
                connection.addRequestProperty(header.getName(), header.getValue());
            }
            // Only indices 1, 2 and 7 (POST, PUT, PATCH) send a body; the body's own mime type is
            // used only when no Content-Type header came with the request.
            boolean hasBody = method == 1 || method == 2 || method == 7;
            if (hasBody) {
                TypedOutput output = request.getOutput();
                connection.setDoOutput(true);
                if (connection.getRequestProperty("Content-Type") == null) {
                    connection.setRequestProperty("Content-Type", output.mimeType());
                }
                OutputStream out = connection.getOutputStream();
                try {
                    output.writeTo(out);
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            // A code of -1 is turned into an IOException, so it ends as a PerformException without
            // a response and may be retried.
            if (code == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            BasicHttpResponse response = new BasicHttpResponse(
                    new BasicStatusLine(HttpVersion.HTTP_1_1, code, connection.getResponseMessage()));
            // The body is read before the status check so that a failing status still carries its
            // full body in the exception.
            byte[] body = readBody(connection, code);
            ByteArrayEntity entity = new ByteArrayEntity(body);
            entity.setContentType(connection.getContentType());
            entity.setContentEncoding(connection.getContentEncoding());
            response.setEntity(entity);
            // HttpURLConnection lists the status line under a null key, which is skipped here.
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    for (String value : header.getValue()) {
                        response.addHeader(header.getKey(), value);
                    }
                }
            }
            if (code < 200 || code > 299) {
                throw new PerformException(response);
            }
            return response;
        } catch (SocketTimeoutException e) {
            throw new PerformException(e);
        } catch (IOException e) {
            throw new PerformException(e);
        } finally {
            // Disconnect runs on every path, and on success only after the body has been read
            // fully into memory.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * getInputStream throws for error statuses, so the error stream is read instead; a 204, a 304
     * or no stream at all give an empty array, never null.
     */
    private static byte[] readBody(HttpURLConnection connection, int code) throws IOException {
        InputStream in;
        try {
            in = connection.getInputStream();
        } catch (IOException e) {
            in = connection.getErrorStream();
        }
        if (in == null || code == 204 || code == 304) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
