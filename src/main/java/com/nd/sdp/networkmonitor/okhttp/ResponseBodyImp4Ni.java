/*
 * Network-level response body wrapper that closes out the latest index's timing on the shared
 * NetworkRecord. A forwarding source watches reads. A read returning zero or less stamps request
 * end and response-header end. A read IOException stamps request failure and response-header end
 * before rethrowing. onSessionComplete only logs, so this wrapper never saves the record; saving
 * is done by ResponseBodyImp.
 */
package com.nd.sdp.networkmonitor.okhttp;

import com.nd.apm.ApmLogger;
import com.nd.pluto.apm.extend.strategy.StrategyLogger;
import com.nd.sdp.networkmonitor.ISessionWorker;
import com.nd.sdp.networkmonitor.collect.NetworkRecord;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;
import okio.Timeout;

public class ResponseBodyImp4Ni extends ResponseBody implements ISessionWorker {
    ResponseBody impl;
    BufferedSource bs;
    NetworkRecord transferData;

    public ResponseBodyImp4Ni(ResponseBody impl, NetworkRecord transferData) {
        this.impl = impl;
        this.transferData = transferData;
    }

    @Override
    public void close() {
        // Goes straight to impl and bypasses the forwarding source, so closing before the end
        // stamps nothing on the index.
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
        // Wrapped once and reused, so every read passes through the same watching source.
        if (bs == null) {
            bs = Okio.buffer(wrap(impl.source()));
        }
        return bs;
    }

    public Source wrap(BufferedSource source) {
        return new ForwardingSourceImp(source);
    }

    class ForwardingSourceImp extends ForwardingSource {
        public ForwardingSourceImp(Source delegate) {
            super(delegate);
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            try {
                long len = super.read(sink, byteCount);
                // -1 marks end of stream, and a read of zero bytes also takes this path.
                if (len <= 0) {
                    complete();
                }
                return len;
            } catch (IOException e) {
                error(e);
                throw e;
            }
        }

        public void complete() {
            if (transferData != null) {
                // getLastIndex is the index PlutoNetworkInterceptor opened for this attempt; both
                // end stamps take separate clock readings.
                transferData.getLastIndex().setRequestEnd(System.currentTimeMillis());
                transferData.getLastIndex().setResponseHeaderEnd(System.currentTimeMillis());
                onSessionComplete();
            } else {
                // handle transferData is null,we stop record...
                StrategyLogger.log("apm-network", 0, "ResponseBodyImp4Ni-complete transferData is null", new Exception("ResponseBodyImp4Ni complete transferData is null"),
                        1, "");
            }
        }

        public void error(Throwable t) {
            if (transferData != null) {
                // Failure time goes into the index's request-fail field, while response-header end
                // is stamped the same way as on success.
                transferData.getLastIndex().setRequestFail(System.currentTimeMillis());
                transferData.getLastIndex().setResponseHeaderEnd(System.currentTimeMillis());
                onSessionComplete();
            } else {
                // handle transferData is null,we stop record...
                StrategyLogger.log("apm-network", 0, "ResponseBodyImp4Ni-error transferData is null", new Exception("ResponseBodyImp4Ni complete transferData is null"),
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
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    @Override
    public void onSessionComplete() {
        ApmLogger.logVerbose("ResponseBodyImp4Ni onSessionComplete");
    }
}
