package com.nd.smartcan.content.obj.download;

import android.net.Uri;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.nd.sdp.networkmonitor.urlconnection.UrlConnectionDelegate;
import com.nd.smartcan.datatransfer.SelfException.SelfIOException;
import com.nd.smartcan.datatransfer.assist.ContentLengthInputStream;
import com.nd.smartcan.datatransfer.download.IFileDownloader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * HTTP(S) downloader returning a buffered stream tagged with the server's reported content length.
 */
public class BaseFileDownLoader implements IFileDownloader {
    private static final String TAG = "BaseFileDownLoader";


    /**
     * Default value for read timeout (in milliseconds)
     */
    public static final int DEFAULT_HTTP_READ_TIMEOUT = 20 * 1000; // milliseconds
    /**
     * Default value for connect timeout (in milliseconds)
     */
    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5 * 1000; // milliseconds

    /**
     * Maximum number of times a connection is recreated while the response code is unexpected
     */
    protected static final int MAX_REDIRECT_COUNT = 3;
    /**
     * Buffer size of the returned stream
     */
    protected static final int BUFFER_SIZE = 32 * 1024; // 32 Kb
    /**
     * Characters left unescaped when encoding the URL.
     */
    protected static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

    /**
     * The %s placeholder receives the rejected URI in getStreamFromOtherSource.
     */
    private static final String ERROR_UNSUPPORTED_SCHEME = "UIL doesn't support scheme(protocol) by default [%s]. "
            + "You should implement this support yourself (BaseFileDownLoader" +
            ".getStreamFromOtherSource(...))";

    private final int connectTimeout;
    private final int readTimeout;

    public BaseFileDownLoader() {
        this.connectTimeout = DEFAULT_HTTP_CONNECT_TIMEOUT;
        this.readTimeout = DEFAULT_HTTP_READ_TIMEOUT;
    }

    @Override
    public ContentLengthInputStream getStream(String urlId,
                                              Object type,
                                              Map<String, Object> header) throws Exception {
        String uri = urlId;
        // Only http and https are handled; every other scheme goes to getStreamFromOtherSource,
        // which throws unless a subclass overrides it.
        switch (IFileDownloader.Scheme.ofUri(uri)) {
            case HTTP:
                // fall through
            case HTTPS:
                return getStreamFromNetwork(uri, type, header);
            default:
                return getStreamFromOtherSource(uri, type);
        }
    }

    /**
     * Handles URIs whose scheme is neither HTTP nor HTTPS. Unsupported by default.
     *
     * @param imageUri URI
     * @param extra    Auxiliary object
     * @throws UnsupportedOperationException always, unless overridden
     */
    protected ContentLengthInputStream getStreamFromOtherSource(String imageUri,
                                                                Object extra) throws Exception {
        throw new UnsupportedOperationException(String.format(ERROR_UNSUPPORTED_SCHEME, imageUri));
    }

    /**
     * Retrieves the stream by URI (accessed using
     * {@link java.net.URLConnection}).
     *
     * @param imageUri URI
     * @param extra    Auxiliary object
     * @param header   Request headers
     * @return stream of the content
     * @throws IOException if some I/O error occurs during network request or if no InputStream could be created for
     *                     URL.
     */
    protected ContentLengthInputStream getStreamFromNetwork(String imageUri, Object extra,
                                                            Map<String, Object> header) throws Exception {
        HttpURLConnection conn = createConnection(imageUri, extra, header);
        int redirectCount = 0;
        conn.connect();
        // Set after connect(), so the first request may already have followed redirects
        // automatically; a 3xx checked below is handled by hand.
        conn.setInstanceFollowRedirects(false);
        // One manual hop on any 3xx: reconnect to the Location target. If Location is empty,
        // imageUri becomes that empty value and the loop below reconnects to it.
        if (conn.getResponseCode() / 100 == 3) {
            imageUri = conn.getHeaderField("Location");
            if (!TextUtils.isEmpty(imageUri)) {
                conn = createConnection(imageUri, extra, header);
                conn.connect();
            }
        }
        int rCode = conn.getResponseCode();
        // Retries while the code is not 200, 206, 403 or 404, at most MAX_REDIRECT_COUNT (3)
        // times. 403 and 404 stop the retry and fall through to the error-stream handling.
        while (redirectCount < MAX_REDIRECT_COUNT && (rCode != HttpURLConnection.HTTP_OK
                && rCode != HttpURLConnection.HTTP_PARTIAL
                && rCode != HttpURLConnection.HTTP_FORBIDDEN
                && rCode != HttpURLConnection.HTTP_NOT_FOUND)) {
            // A fresh connection each retry; getResponseCode() opens it implicitly, so no explicit
            // connect() is needed.
            conn = createConnection(imageUri, extra, header);
            rCode = conn.getResponseCode();
            redirectCount++;
        }

        InputStream imageStream;
        try {
            imageStream = conn.getInputStream();
        } catch (IOException e) {
            // On failure the server's error body is read and attached to SelfIOException along
            // with the response code, so callers see why the request failed.
            InputStream errorStream = new BufferedInputStream(conn.getErrorStream());
            String message = inputStream2String(errorStream);
            SelfIOException selfIOException = new SelfIOException(e.getMessage(), e.getCause());
            selfIOException.setResponseCode(conn.getResponseCode());
            selfIOException.setExtendMessage(message);
            throw selfIOException;
        }
        // getContentLength() is -1 when the server sends no length; it is handed to
        // ContentLengthInputStream as is.
        return new ContentLengthInputStream(new BufferedInputStream(imageStream, BUFFER_SIZE),
                conn.getContentLength());
    }

    /**
     * Single request: returns the Location header only on an exact 302, otherwise the URI passed
     * in.
     */
    protected String getLocation(String imageUri, Object extra,
                                 Map<String, Object> header) throws Exception {
        HttpURLConnection conn = createConnection(imageUri, extra, header);
        conn.connect();
        conn.setInstanceFollowRedirects(false);
        if (conn.getResponseCode() == 302) {
            imageUri = conn.getHeaderField("Location");
            if (!TextUtils.isEmpty(imageUri)) {
                return imageUri;
            }
        }
        return imageUri;
    }

    /**
     * Joins the lines of the stream without separators, so "a\nb" becomes "ab". Read errors are
     * printed and whatever was read so far is returned.
     */
    private static String inputStream2String(InputStream in) {
        InputStreamReader isr = new InputStreamReader(in);
        BufferedReader br = new BufferedReader(isr);
        StringBuffer buffer = new StringBuffer();
        try {
            String info = "";
            while ((info = br.readLine()) != null) {
                buffer.append(info);
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            try {
                if (isr != null) {
                    isr.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return buffer.toString();
    }

    /**
     * Create {@link HttpURLConnection} for incoming URL
     *
     * @param url    URL to connect to
     * @param extra  Auxiliary object; can be null
     * @param header Request headers; can be null
     * @return {@link HttpURLConnection} for incoming URL. Connection isn't established so it still configurable.
     * @throws IOException if some I/O error occurs during network request or if no InputStream could be created for
     *                     URL.
     */
    protected HttpURLConnection createConnection(String url, Object extra,
                                                 Map<String, Object> header) throws Exception {
        // Percent-encodes the URL but leaves ALLOWED_URI_CHARS intact, so an already-encoded %XX
        // sequence and the URL structure survive.
        String encodedUrl = Uri.encode(url, ALLOWED_URI_CHARS);
        HttpURLConnection conn = (HttpURLConnection) UrlConnectionDelegate.openConnection(new
                URL(encodedUrl).openConnection());
        // Asks for an uncompressed body so the reported content length matches the bytes actually
        // read.
        conn.setRequestProperty("Accept-Encoding", "identity");
        if (header != null && header.size() > 0) {
            Iterator<Map.Entry<String, Object>> iterator = header.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> next = iterator.next();
                // Every header value must be a String; any other type fails this cast with
                // ClassCastException.
                conn.setRequestProperty(next.getKey(), (String) next.getValue());
            }
        }
        // Timeouts are applied to every connection this class creates: 5 s to connect, 20 s per
        // read.
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        return conn;
    }
}
