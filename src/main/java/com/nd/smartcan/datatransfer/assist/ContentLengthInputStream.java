/*
 * Wraps a stream and passes each read, skip and close straight through, adding only the content
 * length given at construction.
 */
package com.nd.smartcan.datatransfer.assist;

import java.io.IOException;
import java.io.InputStream;

/** A stream that knows the length of its content (-1 when the server did not say). */
public class ContentLengthInputStream extends InputStream {
    private final InputStream stream;
    private final long length;

    public ContentLengthInputStream(InputStream stream, long length) {
        this.stream = stream;
        this.length = length;
    }

    /** The whole content length. */
    public long availableLong() {
        return length;
    }

    @Override
    public int available() {
        // Clamps the long length to an int: a 3 GB body (3221225472) reports Integer.MAX_VALUE
        // (2147483647), and -1 stays -1. The value is always the whole length, not what is left to
        // read.
        return (int) Math.min(length, Integer.MAX_VALUE);
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }

    @Override
    public int read() throws IOException {
        return stream.read();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return stream.read(buffer);
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        return stream.read(buffer, byteOffset, byteCount);
    }

    @Override
    public long skip(long byteCount) throws IOException {
        return stream.skip(byteCount);
    }
}
