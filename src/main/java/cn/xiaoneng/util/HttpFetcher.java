/*
 * Runs HTTP GET requests on a shared cached thread pool and reports each outcome to an Android
 * Handler. A success sends a message with what 10 carrying the UTF-8 body; a failure sends what 20
 * carrying the status code or an error text, and both carry an optional "@tag" suffix. Each
 * submitted runnable first adds the ProgressTask to a static queue and wakes threads waiting on
 * the instance lock, then fetches. Responses with a 30x status are followed by calling fetchUrl
 * again on the Location header.
 */
package cn.xiaoneng.util;

import android.os.Handler;
import android.os.Message;

import com.nd.sdp.networkmonitor.urlconnection.UrlConnectionDelegate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;

public class HttpFetcher {

    private static boolean active = true;
    private static HttpFetcher instance = null;
    private static Handler handler = null;
    private static ConcurrentLinkedQueue<ProgressTask> queue = new ConcurrentLinkedQueue<ProgressTask>();
    private static ConcurrentMap<Future, ProgressTask> futures = new ConcurrentHashMap<Future, ProgressTask>();
    private static ExecutorService executor = Executors.newCachedThreadPool();

    private static byte[] buffer = new byte[10240];

    /**
     * pending starts true and is cleared by the first notifyWaiters call. As a result, notifyAll
     * on lock runs at most once per instance.
     */
    private Object lock = new Object();
    private boolean pending = true;


    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static HttpFetcher getInstance() {
        if (HttpFetcher.instance == null) {
            HttpFetcher.instance = new HttpFetcher();
        }
        return HttpFetcher.instance;
    }

    public void submit(final ProgressTask task, final String url,
                       final Handler handler) {
        // Recreates whichever of the executor, queue and futures map is null before the pool is
        // used.
        if (executor == null) {
            HttpFetcher.executor = Executors.newCachedThreadPool();
            notifyWaiters();
        }
        if (HttpFetcher.queue == null) {
            HttpFetcher.queue = new ConcurrentLinkedQueue<ProgressTask>();
        }
        if (HttpFetcher.futures == null) {
            HttpFetcher.futures = new ConcurrentHashMap<Future, ProgressTask>();
        }
        // Queueing, notification and the blocking fetch all run on a pool thread, so submit
        // returns at once. Results go to the handler argument, not to the task.
        executor.execute(new Runnable() {

            @Override
            public void run() {
                queue.offer(task);
                notifyWaiters();
                fetchUrl(url, null, handler);
            }
        });
    }

    /**
     * Same as submit, except the tag is passed through, so every message object for this request
     * ends in "@" plus the tag.
     */
    public void submitWithTag(final ProgressTask task, final String url, final String tag,
                              final Handler handler) {
        if (executor == null) {
            HttpFetcher.executor = Executors.newCachedThreadPool();
            notifyWaiters();
        }
        if (HttpFetcher.queue == null) {
            HttpFetcher.queue = new ConcurrentLinkedQueue<ProgressTask>();
        }
        if (HttpFetcher.futures == null) {
            HttpFetcher.futures = new ConcurrentHashMap<Future, ProgressTask>();
        }
        executor.execute(new Runnable() {

            @Override
            public void run() {
                queue.offer(task);
                notifyWaiters();
                fetchUrl(url, tag, handler);
            }
        });
    }

    /**
     * Blocking. A null handler makes this return before any connection is opened. Example: with
     * tag "a" and a status of 500, the handler gets what 20 with the object "500@a".
     */
    private void fetchUrl(String urlString, String tag, Handler handler) {
        String suffix;
        // A null, empty or whitespace-only tag adds no suffix.
        if (tag == null || tag.trim().length() == 0)
            suffix = "";
        else
            suffix = "@" + tag;
        if (handler == null) {
            return;
        }
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) UrlConnectionDelegate.openConnection(
                    new URL(urlString).openConnection());

            if (urlString.contains("https:")) {
                connection = (HttpsURLConnection) UrlConnectionDelegate.openConnection(
                        new URL(urlString).openConnection());
            } else if (urlString.contains("http:")) {
                connection = (HttpURLConnection) UrlConnectionDelegate.openConnection(
                        new URL(urlString).openConnection());
            }

            // Connecting may take up to 10 seconds, and each read may block up to 20 seconds.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("GET");
            connection.connect();
            inputStream = connection.getInputStream();
            outputStream = new ByteArrayOutputStream();

            int response = connection.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
                byte[] rawBytes = outputStream.toByteArray();
                // The body is decoded as UTF-8 whatever charset the server declares.
                String xml = new String(rawBytes, 0, rawBytes.length, "utf-8");
                Message msg = handler.obtainMessage(10, xml + suffix);
                handler.sendMessage(msg);
            } else if (connection.getResponseCode() / 10 == 30) {
                String location = connection.getHeaderField("Location");
                fetchUrl(location, tag, handler);
            } else {
                Message msg = handler.obtainMessage(20, response + suffix);
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Any exception, including a malformed URL, sends what 20 with a fixed network-error
            // text plus the suffix.
            handler.sendMessage(handler.obtainMessage(20, "网络异常" + suffix));
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the first call after construction calls notifyAll. Later calls find pending false and
     * do nothing, so a thread that starts waiting on lock afterwards is not woken from here.
     */
    private void notifyWaiters() {
        synchronized (lock) {
            if (pending) {
                lock.notifyAll(); // wake up any waiters...
                pending = false;
            }
        }
    }
}
