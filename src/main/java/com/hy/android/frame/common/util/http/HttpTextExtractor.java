/*
 * Holds two independent readers that turn a response's headers and body into text. Each swallows
 * its failures and returns what it gathered, or "".
 */
package com.hy.android.frame.common.util.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Reads the headers and body of an HTTP response as text, for error reports; "" when there is
 * nothing to read.
 */
public final class HttpTextExtractor {

    /**
     * Body cap in bytes, checked before each read, so the text may overshoot by one buffer: at
     * 1023 bytes a 256-byte read gives 1279.
     */
    private static final int MAX_BODY = 1024;

    private HttpTextExtractor() {
    }

    public static String readHeaders(HttpURLConnection connection) {
        if (connection == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key, so it is written
                // without a name.
                if (header.getKey() != null) {
                    sb.append(header.getKey()).append(": ");
                }
                // Values are a List and print in list form, such as "[text/html]".
                sb.append(header.getValue()).append('\n');
            }
        } catch (Exception ignored) {
        }
        // After a failure midway, the headers gathered so far are still returned.
        return sb.toString();
    }

    public static String readText(InputStream in) {
        if (in == null) {
            return "";
        }
        // The stream is never closed here; the caller keeps it.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int n;
            while (out.size() < MAX_BODY && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Always decoded as UTF-8, and a cut at the cap may split a multi-byte character.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
