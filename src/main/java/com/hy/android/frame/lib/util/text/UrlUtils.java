package com.hy.android.frame.lib.util.text;

import java.util.regex.Pattern;

/**
 * URL text helpers.
 */
public final class UrlUtils {

    private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://.*");

    private UrlUtils() {
    }

    /** True for text with a scheme ("http://...", "content://...", "file://..."), false for a plain path. */
    public static boolean isUri(String text) {
        return text != null && SCHEME.matcher(text).matches();
    }
}
