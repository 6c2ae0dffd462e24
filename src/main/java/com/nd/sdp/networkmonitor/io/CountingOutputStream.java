/*
 * Sits between a writer and an underlying stream. Each write, flush and close goes to impl first,
 * and count grows only after a write returns normally. A successful close sends listeners a
 * completion event carrying the final count. Any IOException from write, flush or close is
 * reported to listeners with the count so far and is then rethrown unchanged.
 */
package com.nd.sdp.networkmonitor.io;

import com.nd.sdp.networkmonitor.bus.NetworkSteamBus;
import com.nd.sdp.networkmonitor.bus.StreamCompleteEvent;
import com.nd.sdp.networkmonitor.bus.StreamCompleteListener;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps an OutputStream and counts the bytes written to it; on close the listeners hear the count,
 * on a write error they hear the error.
 */
public class CountingOutputStream extends OutputStream implements StreamCompleteListenerSource {

    private final OutputStream impl;
    private final NetworkSteamBus listenerManager = new NetworkSteamBus();
    /**
     * Bytes accepted by impl. len is added as passed, so write(b, 0, 10) followed by write(5)
     * leaves 11. A write that throws adds nothing.
     */
    private long count = 0L;

    public CountingOutputStream(OutputStream out) {
        this.impl = out;
    }

    @Override
    public void addStreamCompleteListener(StreamCompleteListener listener) {
        listenerManager.add(listener);
    }

    @Override
    public void removeStreamCompleteListener(StreamCompleteListener listener) {
        listenerManager.remove(listener);
    }

    public long getCount() {
        return count;
    }

    @Override
    public void write(int b) throws IOException {
        try {
            impl.write(b);
            count++;
        } catch (IOException e) {
            error(e);
            throw e;
        }
    }

    /**
     * Routes through the three-argument write, so an array is counted once and its errors are
     * reported once.
     */
    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        try {
            impl.write(b, off, len);
            count += len;
        } catch (IOException e) {
            error(e);
            throw e;
        }
    }

    @Override
    public void flush() throws IOException {
        try {
            impl.flush();
        } catch (IOException e) {
            error(e);
            throw e;
        }
    }

    /**
     * complete runs only after impl.close returns. If close throws, listeners get the error event
     * instead, never both from one call.
     */
    @Override
    public void close() throws IOException {
        try {
            impl.close();
            complete();
        } catch (IOException e) {
            error(e);
            throw e;
        }
    }

    /**
     * Both complete and error are skipped whenever listenerManager.get() returns true. The event
     * reports count as it stands at that moment.
     */
    private void complete() {
        if (!listenerManager.get()) {
            listenerManager.complete(new StreamCompleteEvent(this, count));
        }
    }

    private void error(Exception cause) {
        if (!listenerManager.get()) {
            listenerManager.error(new StreamCompleteEvent(this, count, cause));
        }
    }
}
