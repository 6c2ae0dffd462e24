/*
 * Wraps a byte array and a mime type for use as a request or a response body; null arguments
 * become application/unknown and an empty array.
 */
package com.nd.android.smartcan.network.mime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Bytes with a mime type, as body in either direction. */
public class TypedByteArray implements TypedInput, TypedOutput {
    private final String mimeType;
    private final byte[] bytes;

    public TypedByteArray(String mimeType, byte[] bytes) {
        this.mimeType = mimeType == null ? "application/unknown" : mimeType;
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    /**
     * Returns the held array itself, which the constructor does not copy.
     */
    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public String fileName() {
        return null;
    }

    @Override
    public String mimeType() {
        return mimeType;
    }

    @Override
    public long length() {
        return bytes.length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(bytes);
    }

    @Override
    public InputStream in() throws IOException {
        // Each call gives a new stream from the start, so the body can be read more than once.
        return new ByteArrayInputStream(bytes);
    }
}
