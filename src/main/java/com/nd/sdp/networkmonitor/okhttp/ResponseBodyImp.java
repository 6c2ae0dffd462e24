/*
 * Response body wrapper that counts bytes as the caller reads and finishes the call's
 * NetworkRecord when the stream ends. Reads pass through an okio ForwardingSource. End of stream
 * or close completes the record with the byte count and end time, while a read IOException marks
 * it failed with the stack trace. Both paths notify the single registered listener, remove the
 * trace ID from the collector and save the record. Content type and length come straight from the
 * wrapped body.
 */
package com.nd.sdp.networkmonitor.okhttp;

import com.nd.pluto.apm.extend.strategy.StrategyLogger;
import com.nd.sdp.networkmonitor.ISessionWorker;
import com.nd.sdp.networkmonitor.NetworkCommon;
import com.nd.sdp.networkmonitor.Utils;
import com.nd.sdp.networkmonitor.bus.StreamCompleteEvent;
import com.nd.sdp.networkmonitor.bus.StreamCompleteListener;
import com.nd.sdp.networkmonitor.collect.NetworkRecord;
import com.nd.sdp.networkmonitor.collect.NetworkRecordCollector;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;
import okio.Timeout;

public class ResponseBodyImp extends ResponseBody implements ISessionWorker {
    ResponseBody impl;
    /**
     * Created once and reused, so every caller reads one counting stream; wrapping again on each
     * call would split the byte count across sources.
     */
    BufferedSource bs;
    NetworkRecord transferData;

    String traceID;

    StreamCompleteListener listener;

    public ResponseBodyImp(ResponseBody impl, NetworkRecord transferData, String traceID) {
        this.impl = impl;
        this.transferData = transferData;
        this.traceID = traceID;
    }

    @Override
    public void close() {
        try {
            // Closing the wrapped source first lets the forwarding source complete the record when
            // the body was not fully read. The ignored IOException still lets impl be closed.
            source().close();
        } catch (IOException ignored) {
        }
        impl.close();
    }

    @Override
    public MediaType contentType() {
        return impl.contentType();
    }

    @Override
    public long contentLength() {
        return impl.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bs == null) {
            bs = Okio.buffer(wrap(impl.source()));
        }
        return bs;
    }

    public Source wrap(BufferedSource source) {
        return new ForwardingSourceImp(source);
    }

    class ForwardingSourceImp extends ForwardingSource {
        /**
         * cLength is the running byte total. finished stops close from completing again after
         * complete or error has already run.
         */
        long cLength = 0;
        boolean finished = false;
        public ForwardingSourceImp(Source delegate) {
            super(delegate);
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            try {
                long len = super.read(sink, byteCount);
                // okio returns -1 at end of stream; for example, reads of 8192 and 1808 followed
                // by -1 report cLength 10000 at completion.
                if (len >= 0) {
                    cLength += len;
                } else {
                    complete();
                }
                return len;
            } catch (IOException e) {
                error(e);
                throw e;
            }
        }

        public void complete() {
            finished = true;
            if (listener != null) {
                listener.streamComplete(new StreamCompleteEvent(this, cLength, null));
            }

            if (transferData != null) {
                transferData.setRcvSize(cLength);
                transferData.setCallEnd(System.currentTimeMillis());
                onSessionComplete();
            } else {
                // handle transferData is null,we stop record...
                StrategyLogger.log("apm-network", 0, "ResponseBodyImp-complete NetworkRecord is null", new Exception("PlutoNetworkInterceptor-intercept NetworkRecord is null"),
                        1, "");
            }


        }

        /**
         * Reports through the listener's streamComplete with the throwable carried in the event,
         * then clears the listener so no later completion reaches it.
         */
        public void error(Throwable t) {
            finished = true;
            if (listener != null) {
                listener.streamComplete(new StreamCompleteEvent(this, cLength, t));
            }
            listener = null;
            if (transferData != null) {
                transferData.setCallFail(System.currentTimeMillis());
                transferData.addStack(Utils.convertExceptionStack(t));
                onSessionComplete();
            }else {
                // handle transferData is null,we stop record...
                StrategyLogger.log("apm-network", 0, "ResponseBodyImp-error NetworkRecord is null", new Exception("PlutoNetworkInterceptor-intercept NetworkRecord is null"),
                        1, "");
            }
        }

        @Override
        public Timeout timeout() {
            return super.timeout();
        }

        @Override
        public void close() throws IOException {
            super.close();
            // A close before end of stream records a completion with the bytes read so far; after
            // complete or error it records nothing more.
            if (!finished) {
                complete();
            }
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    @Override
    public void onSessionComplete() {
        NetworkRecordCollector.clearCurrentMap(traceID);
        NetworkCommon.save(transferData);
    }

    /**
     * Only one listener is held, so a later call replaces an earlier one.
     */
    public void addStreamCompleteListener(StreamCompleteListener l) {
        listener = l;
    }
}
