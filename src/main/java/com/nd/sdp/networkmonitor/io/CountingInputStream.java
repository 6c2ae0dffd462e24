/*
 * Decorates an InputStream to count the bytes delivered to the reader and to report the stream's
 * end, close or failure to StreamCompleteListeners held in its own NetworkSteamBus. When buffering
 * is requested at construction, up to 1024 bytes are prefetched from the wrapped stream into a
 * ByteBuffer. Each read, skip and available call then uses that buffer before going to the wrapped
 * stream. All buffer access is synchronized on the buffer itself. Every event carries the running
 * count and is sent only while listenerManager.get() returns false.
 */
package com.nd.sdp.networkmonitor.io;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nd.apm.ApmLogger;
import com.nd.sdp.networkmonitor.bus.NetworkSteamBus;
import com.nd.sdp.networkmonitor.bus.StreamCompleteEvent;
import com.nd.sdp.networkmonitor.bus.StreamCompleteListener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * This class follows the decorator pattern. It wraps an InputStream and counts the number of bytes read from it.
 * It also holds on to a reference of the listener manager, then notify the listeners when stream is closed.
 */
public class CountingInputStream extends InputStream implements StreamCompleteListenerSource {

    private final InputStream         impl;
    private final NetworkSteamBus listenerManager;
    /**
     * Can be switched on later only if a buffer was allocated; see setBufferingEnabled.
     */
    private       boolean             enableBuffering;
    /**
     * Capacity of the prefetch buffer; fillBuffer asks the wrapped stream for at most this many
     * bytes in one read.
     */
    private static final int ResponseBodyLimit = 1024;
    /**
     * Null unless buffering was requested at construction; it also serves as the lock object for
     * every buffer access.
     */
    private final ByteBuffer buffer;
    /**
     * Bytes handed to callers plus bytes skipped, whether from the buffer or the wrapped stream.
     */
    private long count = 0L;

    /**
     * This constructor sets buffering to false just before testing it, so buffer is always null
     * here and the stream passes straight through.
     */
    public CountingInputStream(InputStream is) {
        this.listenerManager = new NetworkSteamBus();
        this.enableBuffering = false;
        this.impl = is;

        if (this.enableBuffering) {
            ApmLogger.logVerbose("buffer enabled");
            this.buffer = ByteBuffer.allocate(ResponseBodyLimit);
            this.fillBuffer();
        } else {
            this.buffer = null;
        }
    }

    public CountingInputStream(InputStream is, boolean enableBuffering) {
        this.listenerManager = new NetworkSteamBus(); //保存所有监听当前类的listener
        this.enableBuffering = false; //是否加入缓存
        this.impl = is;
        this.enableBuffering = enableBuffering;
        // The prefetch happens during construction, so the wrapped stream is read once before any
        // caller read.
        if (this.enableBuffering) {
            this.buffer = ByteBuffer.allocate(ResponseBodyLimit);
            this.fillBuffer();
        } else {
            this.buffer = null;
        }
    }


    @Override
    public void addStreamCompleteListener(StreamCompleteListener listener) {
        this.listenerManager.add(listener);
    }

    @Override
    public void removeStreamCompleteListener(StreamCompleteListener listener) {
        this.listenerManager.remove(listener);
    }

    @Override
    public int read() throws IOException {
        int b;
        // The buffered path never calls complete(). End of stream is reported only after the
        // buffer is drained and the wrapped stream itself returns -1.
        if (this.enableBuffering && this.hasBufferedBytes(1L)) {
            synchronized (this.buffer) {
                b = 0;
                // Rechecked under the lock because another thread may have drained the buffer
                // after the unlocked check.
                if (this.hasBufferedBytes(1L)) {
                    b = this.readBufferByte();
                    if (b >= 0) {
                        ++this.count;
                    }
                }

                return b;
            }
        } else {
            try {
                b = this.impl.read();
                if (b >= 0) {
                    ++this.count;
                } else {
                    this.complete();
                }

                return b;
            } catch (IOException e) {
                this.error(e);
                throw e;
            }
        }
    }

    @Override
    public int read(byte[] sink) throws IOException {
        int readCount = 0;
        int toReadCount = sink.length;
        if (this.enableBuffering) {
            synchronized (this.buffer) {
                // When the whole sink fits in the buffered bytes, it is served only from the
                // buffer and the wrapped stream is not touched.
                if (this.hasBufferedBytes((long) toReadCount)) {
                    readCount = this.readBuffer(sink);
                    if (readCount < 0) {
                        throw new IOException("readBufferBytes failed");
                    }

                    this.count += (long) readCount;
                    return readCount;
                }

                // Partial case, e.g. a 4096-byte sink with 300 bytes buffered: 300 are copied to
                // the front of the sink, toReadCount drops to 3796, and the wrapped stream is
                // asked for those 3796 at offset 300.
                int remaining = this.buffer.remaining();
                if (remaining > 0) {
                    readCount = this.readBuffer(sink, 0, remaining);
                    if (readCount < 0) {
                        throw new IOException("partial read from buffer failed");
                    }

                    toReadCount -= readCount;
                    this.count += (long) readCount;
                }
            }
        }

        try {
            int count = this.impl.read(sink, readCount, toReadCount);
            if (count >= 0) {
                this.count += (long) count;
                // The returned total includes the bytes already taken from the buffer, e.g. 1000
                // from the stream plus 300 buffered returns 1300.
                return count + readCount;
            } else {
                ApmLogger.logVerbose("end flag:" + String.valueOf(count));
                // The buffered bytes were already delivered, so end of stream is deferred. This
                // call returns them, and the next read gets -1 and fires complete().
                if (readCount > 0) {
                    return readCount;
                } else {
                    this.complete();
                    return count;
                }
            }
        } catch (IOException e) {
            ApmLogger.logVerbose("NOTIFY STREAM ERROR: " + e.toString());
            e.printStackTrace();
            this.error(e);
            throw e;
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int readCount = 0;
        if (this.enableBuffering) {
            synchronized (this.buffer) {
                int count;
                // When the buffer can't cover len, its remaining bytes go to b at off, and only
                // the rest is requested from the wrapped stream at off + readCount.
                if (len == 0 || !this.hasBufferedBytes((long) len)) {
                    count = this.buffer.remaining();
                    if (count > 0) {
                        readCount = this.readBuffer(b, off, count);
                        if (readCount < 0) {
                            throw new IOException("partial read from buffer failed");
                        }

                        len -= readCount;
                        this.count += (long) readCount;
                    }
                } else {
                    readCount = this.readBuffer(b, off, len);
                    if (readCount < 0) {
                        throw new IOException("readBufferBytes failed");
                    }

                    this.count += (long) readCount;
                    return readCount;
                }
            }
        }

        try {
            int count = this.impl.read(b, readCount + off, len);
            if (count < 0) {
                if (readCount > 0) {
                    return readCount;
                }

                this.complete();
            } else {
                this.count += (long) count;
                return count + readCount;
            }

            return count;
        } catch (IOException e) {
            this.error(e);
            throw e;
        }
    }

    @Override
    public long skip(long n) throws IOException {

        long skipped = 0L;
        if (this.enableBuffering) {
            synchronized (this.buffer) {
                // For example, with 300 bytes buffered and n = 500, the buffer is emptied by
                // moving position to its limit and 200 is skipped in the wrapped stream. The
                // result is whatever that skip returns plus 300.
                if (this.hasBufferedBytes(n)) {
                    this.buffer.position(this.buffer.position() + (int) n);
                    this.count += n;
                    return n;
                }

                skipped = (long) this.buffer.remaining();
                n -= skipped;
                if (n <= 0L) {
                    throw new IOException("partial read from buffer (skip) failed");
                }

                this.buffer.position(this.buffer.limit());
            }
        }

        try {
            long count = this.impl.skip(n);
            this.count += count + skipped;
            return count + skipped;
        } catch (IOException e) {
            this.error(e);
            throw e;
        }
    }

    @Override
    public int available() throws IOException {
        // Buffered bytes count as available on top of what the wrapped stream reports.
        int bufLength = this.enableBuffering ? this.buffer.remaining() : 0;

        try {
            return bufLength + this.impl.available();
        } catch (IOException e) {
            this.error(e);
            throw e;
        }
    }

    @Override
    public void close() throws IOException {
        try {
            if (impl != null) {
                this.impl.close();
            }
            // complete() runs only after a successful close, reporting the count at that moment; a
            // failing close reports error() instead.
            this.complete();
        } catch (IOException e) {
            this.error(e);
            throw e;
        }
    }

    @Override
    public void mark(int readlimit) {
        // Mark and reset act only on the wrapped stream; the buffer's position is not saved or
        // restored.
        if (this.markSupported()) {
            this.impl.mark(readlimit);
        }
    }

    @Override
    public boolean markSupported() {
        return this.impl.markSupported();
    }

    @Override
    public void reset() throws IOException {
        if (this.markSupported()) {
            try {
                this.impl.reset();
            } catch (IOException e) {
                this.error(e);
                throw e;
            }
        }
    }

    private int readBufferByte() {
        if (this.isBufferExhausted()) {
            return -1;
        } else {
            return this.buffer.get() & 255;
        }
    }

    private int readBuffer(byte[] sink) {
        return this.readBuffer(sink, 0, sink.length);
    }

    private int readBuffer(byte[] sink, int offset, int length) {
        // Callers pass a length no larger than remaining, since ByteBuffer.get throws
        // BufferUnderflowException otherwise. The return is the number of bytes actually moved,
        // taken from the change in remaining.
        if (this.isBufferExhausted()) {
            return -1;
        } else {
            int remaining = this.buffer.remaining();
            this.buffer.get(sink, offset, length);
            return remaining - this.buffer.remaining();
        }
    }

    /**
     * True when at least count bytes are still buffered; callers reach this only while
     * enableBuffering is true, which guarantees a non-null buffer.
     */
    private boolean hasBufferedBytes(long count) {
        return (long) this.buffer.remaining() >= count;
    }

    private boolean isBufferExhausted() {
        return !this.buffer.hasRemaining();
    }

    public void fillBuffer() {
        // Reads straight into the backing array, so position stays 0 and only the limit marks the
        // valid bytes. For example, 300 bytes read gives limit 300, and a full 1024-byte read
        // keeps the initial limit at capacity. A read of 0 or -1, or an IOException, sets limit 0,
        // leaving an empty buffer.
        if (this.buffer != null && this.buffer.hasArray()) {
            synchronized (this.buffer) {
                int readCount;
                try {
                    readCount = this.impl.read(this.buffer.array(), 0, this.buffer.capacity());
                } catch (IOException e) {
                    ApmLogger.logVerbose(e.toString());
                    readCount = 0;
                }

                if (readCount <= 0) {
                    this.buffer.limit(0);
                } else if (readCount < this.buffer.capacity()) {
                    this.buffer.limit(readCount);
                }
            }
        }

    }

    /**
     * The event carries this stream and the count so far; the NetworkSteamBus passes it on only
     * while its get() is false.
     */
    private void complete() {
        if (!this.listenerManager.get()) {
            this.listenerManager.complete(new StreamCompleteEvent(this, this.count));
        }
    }

    private void error(Exception cause) {
        if (!this.listenerManager.get()) {
            this.listenerManager.error(new StreamCompleteEvent(this, this.count, cause));
        }
    }

    public void setBufferingEnabled(boolean enable) {
        // Buffering can't be enabled on a stream built without a buffer, which keeps the
        // synchronized(buffer) blocks from locking on null.
        this.enableBuffering = enable && this.buffer != null;
    }

    public String getBufferAsString() {
        if (this.buffer == null) {
            return "";
        } else {
            synchronized (this.buffer) {
                // Decodes the whole backing array with the platform default charset, whatever the
                // position or limit, so bytes already consumed and the unfilled tail of the array
                // are included.
                return new String(this.buffer.array());
            }
        }
    }

    //hashcode,equals,tostring
    @Override
    public int hashCode() {
        // Identity and text are those of the wrapped stream, so two wrappers around the same
        // stream hash alike.
        return this.impl.hashCode();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        return this.impl.equals(obj);
    }

    @Override
    @NonNull
    public String toString() {
        return this.impl.toString();
    }
}
