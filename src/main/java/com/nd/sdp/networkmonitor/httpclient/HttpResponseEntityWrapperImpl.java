/*
 * Wraps the response entity so the received size and end timings reach the shared NetworkRecord.
 * Body reads go through one lazily created counting stream, which calls back streamComplete or
 * streamError to set the receive size and end or failure times and then save the record. writeTo
 * counts the bytes itself and saves when it is done. IO errors in reads, consumeContent or writeTo
 * go through error, which stamps the failure time and saves as well; metadata calls pass straight
 * to the wrapped entity.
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
import org.apache.http.HttpResponse;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * set countingInputStream
 */
@SuppressWarnings("deprecation")
public final class HttpResponseEntityWrapperImpl extends HttpEntityWrapper implements ISessionWorker, StreamCompleteListener {

    private final NetworkRecord transferData;
    private final HttpEntity impl;
    /**
     * The Content-Length taken by the response hook; the hook passes 0 when the header is absent.
     */
    private final long contentLengthFromHeader;
    /**
     * Created on the first getContent call and reused afterwards, so repeated calls return one
     * stream and register this listener only once.
     */
    private CountingInputStream contentStream;
    private HttpResponse response;

    /**
     * HttpEntityWrapper
     *
     * @param response              HttpEntity
     * @param transferData          实体
     * @param contentLengthFromHead 头长度
     */
    public HttpResponseEntityWrapperImpl(HttpResponse response, NetworkRecord transferData, long contentLengthFromHead) {
        // The superclass and impl both refer to the entity the response held at construction,
        // which is captured before the hook replaces it with this wrapper.
        super(response.getEntity());
        this.response = response;
        this.impl = response.getEntity();
        this.transferData = transferData;
        this.contentLengthFromHeader = contentLengthFromHead;
    }

    @Override
    public InputStream getContent() throws IOException {

        //count stream
        if (null == contentStream) {
            try {
                // The flag passed to CountingInputStream is true unless the wrapped entity is
                // itself an HttpEntityWrapper that reports chunked content, in which case it is
                // false.
                boolean isChunk = true;//使用countStream，false的话不使用countStream
                if (impl instanceof HttpEntityWrapper) {
                    isChunk = !impl.isChunked();
                }
                contentStream = new CountingInputStream(impl.getContent(), isChunk);
                contentStream.addStreamCompleteListener(this);
                return contentStream;
            } catch (IOException e) {
                // A failed open is recorded and saved through error before it is rethrown.
                // contentStream stays null, so a later call tries to open the stream again.
                error(e);
                throw e;
            }
        }
        return contentStream;
    }


    @Override
    public void consumeContent() throws IOException {
        ApmLogger.logError("consumeContent");
        try {
            impl.consumeContent();
        } catch (IOException e) {
            error(e);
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
        ApmLogger.logError("writeTo");
        // Counting happens only while the record is unfinished; a finished record gets a plain
        // pass-through write.
        if (!transferData.isFinish()) {
            CountingOutputStream outputStream = new CountingOutputStream(out);
            try {
                impl.writeTo(outputStream);

                if (!transferData.isFinish()) {
                    //receive complete
                    if (contentLengthFromHeader >= 0) {
                        transferData.setRcvSize(contentLengthFromHeader);
                    } else {
                        transferData.setRcvSize(outputStream.getCount());
                    }
                    onSessionComplete();
                }
            } catch (IOException e) {
                error(e);
                //incomplete
                if (!transferData.isFinish()) {
                    transferData.setRcvSize(outputStream.getCount());
                }
                e.printStackTrace();
                throw e;
            }
        } else {
            impl.writeTo(out);
        }
    }

    @Override
    public void streamComplete(StreamCompleteEvent event) {
        ((StreamCompleteListenerSource) event.getSource()).removeStreamCompleteListener(this);
        ApmLogger.logError("streamComplete");
        if (!transferData.isFinish()) {
            ApmLogger.logError("transaction not complete");
            // 优先使用响应头中的 Content-Length，否则使用流计数
            if (contentLengthFromHeader > 0) {
                transferData.setRcvSize(contentLengthFromHeader);
            } else {
                transferData.setRcvSize(event.getBytes());
            }
        }
        // End times are set even for an already finished record, and the three stamps use separate
        // clock reads.
        transferData.setCallEnd(System.currentTimeMillis());

        transferData.getFirstIndex().setResponseHeaderEnd(System.currentTimeMillis());
        transferData.getFirstIndex().setRequestEnd(System.currentTimeMillis());

        //finish
        onSessionComplete();
    }

    @Override
    public void streamError(StreamCompleteEvent event) {
        ((StreamCompleteListenerSource) event.getSource()).removeStreamCompleteListener(this);
        transferData.addStack(Utils.convertExceptionStack(event.getException()));
        // The stream's byte count is stored only for an unfinished record, but the failure and end
        // times and the save always happen.
        if (!transferData.isFinish()) {
            transferData.setRcvSize(event.getBytes());
        }
        transferData.setCallFail(System.currentTimeMillis());

        transferData.getFirstIndex().setResponseHeaderEnd(System.currentTimeMillis());
        transferData.getFirstIndex().setRequestEnd(System.currentTimeMillis());

        //finish
        onSessionComplete();
    }

    private void error(Throwable e) {
        // The stack and failure time are added and the record is saved at once, so every caught IO
        // error gets recorded before it is rethrown.
        NetworkCommon.calStatusCode(e, 1000);
        transferData.addStack(Utils.convertExceptionStack(e));
        transferData.setCallFail(System.currentTimeMillis());
        onSessionComplete();
    }


    @Override
    public void onSessionComplete() {
        // Hands the record to NetworkCommon for saving. It can run more than once per call, for
        // example through error and then a stream callback.
        ApmLogger.logVerbose("HttpClient save");
        NetworkCommon.save(transferData);
    }

}
