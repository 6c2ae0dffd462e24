package com.hy.frame.core.common.util.file;

/**
 * File name helpers.
 */
public final class FileUtils2 {

    private FileUtils2() {
    }

    /** The suffix with its dot (".mp4") of a path or URL, query ignored; "" when there is none. */
    public static String getSuffix(String path) {
        if (path == null) {
            return "";
        }
        int q = path.indexOf('?');
        String p = q < 0 ? path : path.substring(0, q);
        p = p.substring(p.lastIndexOf('/') + 1);
        int dot = p.lastIndexOf('.');
        return dot < 0 ? "" : p.substring(dot);
    }
}
