/*
 * Wraps a stream and keeps a running byte total. A file appender compares that total with its size
 * limit to decide when to roll over.
 */
package com.nd.hy.android.logger.core.appender.stream;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts the bytes written through it, starting from the size the file already had.
 */
public class CountingOutputStream extends FilterOutputStream {
    private long byteCount;

    public CountingOutputStream(OutputStream out, long initialCount) {
        super(out);
        this.byteCount = initialCount;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        byteCount++;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        // FilterOutputStream's write(byte[]) forwards here, so whole-array writes are counted too.
        // Only len is added: 10 bytes taken from offset 4 add 10.
        byteCount += len;
    }

    public long getByteCount() {
        return byteCount;
    }
}
