/*
 * Zero-length body typed "application/empty"; its shared EMPTY instance fills bodiless requests in
 * emptyBodyIfAbsent.
 */
package com.nd.hy.android.http.log.util;

import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedOutput;

public class EmptyBody extends TypedByteArray {

    public static final TypedOutput EMPTY = new EmptyBody("application/empty", new byte[0]);

    public EmptyBody(String mimeType, byte[] bytes) {
        super(mimeType, bytes);
    }
}
