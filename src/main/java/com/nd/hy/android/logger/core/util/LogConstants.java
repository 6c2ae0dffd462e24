package com.nd.hy.android.logger.core.util;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared constants and helpers of the logger.
 */
public final class LogConstants {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

    private static final Pattern DATE_TOKEN = Pattern.compile("%d\\{([^}]*)\\}");

    private static volatile String filesDir = "";

    private static volatile String cacheDir = "";

    private LogConstants() {
    }

    /**
     * Sets the app's directories that "${files}" and "${cache}" in file names stand for.
     */
    public static void setDirs(String files, String cache) {
        filesDir = files;
        cacheDir = cache;
    }

    /**
     * Replaces "${files}" and "${cache}" with the app's directories and each "%d{pattern}" with
     * the current date in that pattern, e.g. "${files}/log/app_%d{yyyyMMdd}.log".
     */
    public static String resolveFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        String name = fileName.replace("${files}", filesDir).replace("${cache}", cacheDir);
        Matcher matcher = DATE_TOKEN.matcher(name);
        StringBuffer sb = new StringBuffer();
        Date now = new Date();
        while (matcher.find()) {
            String formatted = DateFormatFactory.getFormatter(matcher.group(1)).format(now);
            matcher.appendReplacement(sb, Matcher.quoteReplacement(formatted));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Keeps the last hierarchyLevel dot-separated parts of a name: ("a.b.C", 2) gives "b.C".
     */
    public static String abbreviateName(String name, int hierarchyLevel) {
        if (hierarchyLevel <= 0) {
            throw new IllegalArgumentException("Hierarchy level must be positive: " + hierarchyLevel);
        }
        if (name == null) {
            return null;
        }
        int end = name.length();
        for (int i = 0; i < hierarchyLevel; i++) {
            end = name.lastIndexOf('.', end - 1);
            if (end < 0) {
                return name;
            }
        }
        return name.substring(end + 1);
    }
}
