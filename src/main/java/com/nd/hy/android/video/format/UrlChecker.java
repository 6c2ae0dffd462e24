/*
 * Probes a media URL by opening an HTTP connection and checking the response code, the content
 * type and that a first read succeeds. Each failure is rethrown as a domain exception carrying the
 * response headers and body captured from the connection and stream at that point. A URL that
 * passes returns true, so false is never returned. The finally block releases the stream and the
 * connection on every path.
 */
package com.nd.hy.android.video.format;

import android.text.TextUtils;

import com.nd.hy.android.video.exception.ConnectTimeoutException;
import com.nd.hy.android.video.exception.ContentTypeException;
import com.nd.hy.android.video.exception.ErrorLogException;
import com.nd.hy.android.video.exception.FileNotFoundException;
import com.nd.hy.android.video.exception.ReadDataFailException;
import com.nd.hy.android.video.exception.ResponseCodeException;
import com.nd.sdp.networkmonitor.urlconnection.UrlConnectionDelegate;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class UrlChecker {

    /**
     * 检查url是否有效
     *
     * @param strUrl url
     * @return 是否有效
     */
    public static boolean checkUrlAvailable(String strUrl)
            throws ErrorLogException {
        // An empty or null URL is rejected before any network work, with an unchecked
        // NullPointerException rather than an ErrorLogException.
        if (TextUtils.isEmpty(strUrl)) {
            throw new NullPointerException();
        }
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(strUrl);
            // The platform connection is passed through the network-monitor delegate before use;
            // the cast assumes an http or https URL.
            urlConnection = (HttpURLConnection) UrlConnectionDelegate.openConnection((url.openConnection()));
            // Connect and read each time out after 10000 ms; a timeout surfaces as
            // SocketTimeoutException and becomes ConnectTimeoutException below.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);

            int responseCode = urlConnection.getResponseCode();
            VideoLog.logResponseCode(responseCode);

            // 判断是否有数据
            inputStream = urlConnection.getInputStream();
            // Any status of 400 or above counts as unavailable, and the exception records the
            // headers and body for logging.
            if (responseCode >= 400) {
                throw new ResponseCodeException()
                        .getResponseHeaderValue(urlConnection)
                        .getResponseBodyValue(inputStream);
            }

            String contentType = urlConnection.getContentType();
            VideoLog.logContentType(contentType);
            // Accepted content types are those containing octet-stream, video or audio, for
            // example video/mp4 or audio/mpeg; text/html would be rejected.
            if (!(contentType.trim().contains("application/octet-stream") ||
                            contentType.trim().contains("video") ||
                            contentType.trim().contains("audio"))) {
                throw new ContentTypeException()
                        .getResponseHeaderValue(urlConnection)
                        .getResponseBodyValue(inputStream);
            }

            try {
                // Reading up to 10 bytes proves that data can be fetched; the bytes are discarded
                // and the count returned is not checked.
                byte[] buffer = new byte[10];
                inputStream.read(buffer);
            } catch (IOException e) {
                throw new ReadDataFailException()
                        .getResponseHeaderValue(urlConnection)
                        .getResponseBodyValue(inputStream)
                        .getException(e);
            }
        } catch (MalformedURLException e) {
            // Each specific java.net exception is mapped to its same-named domain counterpart.
            throw new com.nd.hy.android.video.exception.MalformedURLException()
                    .getResponseHeaderValue(urlConnection)
                    .getResponseBodyValue(inputStream)
                    .getException(e);
        } catch (UnknownHostException e) {
            throw new com.nd.hy.android.video.exception.UnknownHostException()
                    .getResponseHeaderValue(urlConnection)
                    .getResponseBodyValue(inputStream)
                    .getException(e);
        } catch (SocketTimeoutException e) {
            throw new ConnectTimeoutException()
                    .getResponseHeaderValue(urlConnection)
                    .getResponseBodyValue(inputStream)
                    .getException(e);
        } catch (IOException e) {
            // Any other IOException is reported as FileNotFoundException; the more specific
            // catches must stay above this one because they are subclasses of IOException.
            throw new FileNotFoundException()
                    .getResponseHeaderValue(urlConnection)
                    .getResponseBodyValue(inputStream)
                    .getException(e);
        } finally {
            // A failure while closing is only printed, so it cannot replace an exception already
            // thrown from the try block.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return true;
    }

}
