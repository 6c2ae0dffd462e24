/*
 * Wraps a request body entity so the bytes sent are counted and stored on the shared
 * NetworkRecord. Metadata calls pass straight through to the wrapped entity. writeTo and
 * getContent substitute counting streams unless the record already reports that it was sent. When
 * a counting input stream finishes or fails, it calls back this wrapper as its listener, which
 * records the size and timing and saves the record. IO failures elsewhere add the stack to the
 * record and are rethrown.
 */
package com.nd.sdp.networkmonitor.httpclient;

import com.nd.apm.ApmLogger;
import com.nd.sdp.networkmonitor.ISessionWorker;
import com.nd.sdp.networkmonitor.NetworkCommon;
import com.nd.sdp.networkmonitor.Utils;
import com.nd.sdp.networkmonitor.bus.StreamCompleteEvent;
import com.nd.sdp.networkmonitor.bus.StreamCompleteListener;
import com.nd.sdp.networkmonitor.collect.NetworkRecord;
import com.nd.sdp.networkmonitor.io.CountingInputStream;
import com.nd.sdp.networkmonitor.io.CountingOutputStream;
import com.nd.sdp.networkmonitor.io.StreamCompleteListenerSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * set countingInputStream
 */
public final class HttpRequestEntityImpl implements ISessionWorker, StreamCompleteListener, HttpEntity {

    /**
     * The wrapped body, plus the record that the hooks for the same call also write to.
     */
    private final HttpEntity impl;
    private final NetworkRecord transferData;

    /**
     * HttpEntityWrapper
     *
     * @param impl         HttpEntity
     * @param transferData 传输数据
     */
    public HttpRequestEntityImpl(HttpEntity impl, NetworkRecord transferData) {
        this.impl = impl;
        this.transferData = transferData;
    }

    @Override
    public void consumeContent() throws IOException {
        // A failure adds the stack to the record and is rethrown unchanged, so the client sees the
        // same exception.
        try {
            impl.consumeContent();
        } catch (IOException e) {
            error(e);
            throw e;
        }
    }

    @Override
    public InputStream getContent() throws IOException, IllegalStateException {
        try {
            // Once the record is marked as sent, the raw stream is returned and nothing more is
            // counted. Otherwise a counting stream reports back to this object when it is read to
            // the end or fails.
            if (transferData.isSent()) {
                return impl.getContent();
            }
            CountingInputStream in = new CountingInputStream(impl.getContent());
            in.addStreamCompleteListener(this);
            return in;
        } catch (Throwable e) {
            error(e);
            // Rethrowing a Throwable compiles here because the try block can only throw
            // IOException or unchecked types.
            throw e;
        }
    }

    @Override
    public Header getContentEncoding() {
        return impl.getContentEncoding();
    }

    @Override
    public long getContentLength() {
        return impl.getContentLength();
    }

    @Override
    public Header getContentType() {
        return impl.getContentType();
    }

    @Override
    public boolean isChunked() {
        return impl.isChunked();
    }

    @Override
    public boolean isRepeatable() {
        return impl.isRepeatable();
    }

    @Override
    public boolean isStreaming() {
        return impl.isStreaming();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        try {
            // Send size is the number of bytes the wrapped entity wrote through the counting
            // stream, e.g. a 300-byte form body sets 300. It is set only if the write finishes
            // without an exception.
            if (!transferData.isSent()) {
                CountingOutputStream outputStream = new CountingOutputStream(out);
                impl.writeTo(outputStream);
                transferData.setSendSize(outputStream.getCount());
            } else {
                impl.writeTo(out);
            }
        } catch (IOException e) {
            error(e);
            throw e;
        }
    }

    /**
     * The listener first detaches from the source so that the stream reports to it only once. The
     * counted bytes then become the send size, and the record is saved.
     */
    @Override
    public void streamComplete(StreamCompleteEvent event) {
        ((StreamCompleteListenerSource) event.getSource()).removeStreamCompleteListener(this);
        transferData.setSendSize(event.getBytes());
        transferData.setCallEnd(System.currentTimeMillis());
        //finish
        onSessionComplete();
    }

    @Override
    public void streamError(StreamCompleteEvent event) {
        ((StreamCompleteListenerSource) event.getSource()).removeStreamCompleteListener(this);
        transferData.addStack(Utils.convertExceptionStack(event.getException()));
        // The stack is added either way, but an already finished record gets no size, no failure
        // time and no save.
        if (!transferData.isFinish()) {
            transferData.setSendSize(event.getBytes());
            transferData.setCallFail(System.currentTimeMillis());
            //finish
            error(event.getException());
            onSessionComplete();
        }
    }

    /**
     * Only appends the exception's stack to the record; it neither saves nor changes any timings.
     */
    public void error(Throwable e) {
        transferData.addStack(Utils.convertExceptionStack(e));
    }


    @Override
    public void onSessionComplete() {
        // Hands the record to NetworkCommon for saving; every completion path of this wrapper ends
        // here.
        ApmLogger.logVerbose("HttpClient save");
        NetworkCommon.save(transferData);
    }
}
