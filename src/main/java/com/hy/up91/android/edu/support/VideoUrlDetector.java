/*
 * Probes a list of hosts, appending the same suffix to each, and returns the first full URL whose
 * response content type looks like playable media. It returns null if no host qualifies or the
 * list is null. Each host gets one connection through UrlConnectionDelegate with 10-second connect
 * and read timeouts, and the finally block closes the stream and disconnects before the next host.
 */
package com.hy.up91.android.edu.support;

import android.util.Log;

import com.nd.sdp.networkmonitor.urlconnection.UrlConnectionDelegate;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class VideoUrlDetector {

    private static final String TAG = "com.hy.up91.android.edu.c.f";

    /**
     * The suffix is appended without a separator: host "h1" and suffix "/v.mp4" give "h1/v.mp4".
     */
    public static String detectPlayableUrl(List<String> mVideoUrlHost, String formatString) {
        if (mVideoUrlHost == null) {
            return null;
        }
        String finalVideoUrl = null;
        InputStream is = null;

        for (int i = 0; i < mVideoUrlHost.size(); i++) {

            Log.v(TAG, "detector url = " + mVideoUrlHost.get(i) + formatString
                    + " url size = " + mVideoUrlHost.size());
            HttpURLConnection httpCon = null;
            try {
                String videoFullURL = mVideoUrlHost.get(i) + formatString;
                URL url = new URL(videoFullURL);
                URLConnection urlConnection = UrlConnectionDelegate.openConnection(url.openConnection());
                //设置超时时间为10秒
                httpCon = (HttpURLConnection) urlConnection;
                httpCon.setConnectTimeout(10 * 1000);
                //设置请求属性
                httpCon.setReadTimeout(10 * 1000);
                httpCon.setUseCaches(false);
                httpCon.setDoInput(true);
                is = httpCon.getInputStream();
                String contentType = httpCon.getContentType();
                Log.v(TAG, "contentType = " + contentType);

                // A response without a content type is not playable; try the next host.
                if (contentType == null) {
                    // continue still runs the finally block, so the stream is closed before the
                    // next attempt.
                    continue;
                }
                // Accepted types are exactly "application/octet-stream" in any case, or any type
                // containing "video" or "audio" with case-sensitive matching. "video/mp4" is
                // accepted; "text/html" and "application/octet-stream; x=1" are skipped.
                if (!contentType.trim().equalsIgnoreCase("application/octet-stream")) {
                    if (!contentType.trim().contains("video") && !contentType.trim().contains("audio")) {
                        //不是音视频流，继续尝试下一个地址
                        continue;
                    }
                }
                //找到有用的url
                finalVideoUrl = videoFullURL;
                // break also runs the finally block, closing this connection before the URL is
                // returned.
                break;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                Log.v(TAG, "get video timeout.");
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException err) {
                        err.printStackTrace();
                    }
                    is = null;
                }
                if (httpCon != null) {
                    httpCon.disconnect();
                }
            }
        }
        return finalVideoUrl;
    }
}
