/*
 * Reads a whole input stream into memory and decodes it as UTF-8 text. readToString and
 * readAsString only forward to readString, so they share its null handling and its closing of the
 * stream.
 */
package com.nd.hy.android.commons.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流读取工具
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * 以 UTF-8 读取整个流为字符串并关闭流
     */
    public static String readString(InputStream in) throws IOException {
        // A null stream gives null rather than an exception, and nothing is closed.
        if (in == null) {
            return null;
        }
        try {
            // All bytes are collected before decoding, so a UTF-8 character split across two reads
            // still decodes correctly.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when a read fails, so callers must not use it afterwards.
            in.close();
        }
    }

    public static String readToString(InputStream in) throws IOException {
        return readString(in);
    }

    public static String readAsString(InputStream in) throws IOException {
        return readString(in);
    }
}
