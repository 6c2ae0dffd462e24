package com.hy.android.frame.lib.util.text;

/**
 * URL text helpers.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * True for a local resource address (a file path, file:// or content:// URI), false for a
     * network URL (http, https, rtmp, ...) and for null.
     */
    public static boolean isUri(String text) {
        if (text == null) {
            return false;
        }
        int scheme = text.indexOf("://");
        if (scheme < 0) {
            return true;
        }
        String name = text.substring(0, scheme).toLowerCase();
        return name.equals("file") || name.equals("content") || name.equals("android.resource");
    }
}
