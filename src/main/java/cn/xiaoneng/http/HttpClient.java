/*
 * Runs each GET on a shared cached thread pool and reports to the callback on that worker thread,
 * not on the caller's. The connection is opened through the network monitor's
 * UrlConnectionDelegate. It waits at most 10 s to connect and 10 s per read. The whole body is
 * read into memory as UTF-8 text, and the callback gets both the text and a new stream over the
 * same bytes.
 */
package cn.xiaoneng.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.nd.sdp.networkmonitor.urlconnection.UrlConnectionDelegate;

/**
 * Runs HTTP GET requests on a background thread and hands the reply to the callback there.
 */
public final class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void get(final String url, final int requestCode, final HttpCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when the request fails before a status arrives; if reading the body
                // fails after that, the real status comes with a null body.
                int status = -1;
                String body = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) UrlConnectionDelegate.openConnection(new URL(url).openConnection());
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    status = connection.getResponseCode();
                    // Statuses of 400 and above are read from the error stream, so a 404 page
                    // still reaches the callback as text.
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                        in.close();
                    }
                    body = new String(out.toByteArray(), StandardCharsets.UTF_8);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Called after a failure too; onStart is not called by this method.
                if (callback != null) {
                    callback.onResponse(requestCode, status, body,
                            body == null ? null : new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
                }
            }
        });
    }
}
