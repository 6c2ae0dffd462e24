/*
 * Wraps an HttpURLConnection and forwards nearly every call to the wrapped connection, while
 * filling a NetworkRecord with the method, request headers, byte counts, status and timings of the
 * exchange. The constructor creates the record, runs a first inspection of the connection and
 * injects headers through the wrapper. Response-header getters pass through checkResponse, which
 * inspects the response while the record is unfinished. The input, error and output streams are
 * wrapped in counting streams whose listeners set sizes and status when the stream completes or
 * fails. Both the failure path (error) and the success path (addTransactionAndErrorData) end in
 * onSessionComplete, which timestamps the record and saves it.
 */
package com.nd.sdp.networkmonitor.urlconnection;

import com.nd.apm.ApmLogger;
import com.nd.sdp.networkmonitor.ApmHttpNetworkMonitorPlugin;
import com.nd.sdp.networkmonitor.ISessionWorker;
import com.nd.sdp.networkmonitor.NetworkCommon;
import com.nd.sdp.networkmonitor.Utils;
import com.nd.sdp.networkmonitor.bus.StreamCompleteEvent;
import com.nd.sdp.networkmonitor.bus.StreamCompleteListener;
import com.nd.sdp.networkmonitor.collect.NetworkRecord;
import com.nd.sdp.networkmonitor.io.CountingInputStream;
import com.nd.sdp.networkmonitor.io.CountingOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the caller's connection, so callers use it as an ordinary HttpURLConnection while
 * the record is gathered on the side.
 */
public class HttpURLConnectionExtension extends HttpURLConnection implements ISessionWorker {
    /**
     * The real connection that does the network work; state such as timeouts, caches and request
     * properties lives here, not in the base class fields.
     */
    public HttpURLConnection impl;

    /**
     * Cached wrapper around the error stream, so repeated getErrorStream calls return the same
     * counter and attach only one listener.
     */
    CountingInputStream countingInputStream;

    /**
     * Built by getNetworkRecord, which the constructor calls, so it is set once construction ends;
     * isFinish on it decides whether later paths still update and save it.
     */
    public NetworkRecord networkRecord;

    /**
     * super receives the wrapped URL so base-class URL state matches impl; injectHeaders is handed
     * the wrapper rather than impl.
     */
    public HttpURLConnectionExtension(HttpURLConnection impl) {
        super(impl.getURL());
        this.impl = impl;
        UrlConnectionUtils.inspectFirst(getNetworkRecord(), this.impl);
        UrlConnectionUtils.injectHeaders(this);
    }

    public void getDns(HttpURLConnection connection) {
        String host = connection.getURL().getHost();
    }


    @Override
    public void addRequestProperty(String field, String newValue) {
        impl.addRequestProperty(field, newValue);
    }

    @Override
    public void disconnect() {
        // A connection closed before its response was read, or before a stream reported
        // completion, is still finished and saved here; the record is ended before impl is closed.
        if (networkRecord != null && !networkRecord.isFinish()) {
            addTransactionAndErrorData();
        }
        impl.disconnect();
    }

    @Override
    public boolean usingProxy() {
        return impl.usingProxy();
    }

    @Override
    public void connect() throws IOException {
        // The record is created before connecting so a failure can be recorded; the same
        // IOException is rethrown after error has saved the failure, so callers see no change in
        // behaviour.
        getNetworkRecord();
        try {
            impl.connect();
        } catch (IOException e) {
            error(e);
            throw e;
        }
    }

    @Override
    public boolean getAllowUserInteraction() {
        return impl.getAllowUserInteraction();
    }

    @Override
    public int getConnectTimeout() {
        return impl.getConnectTimeout();
    }

    @Override
    public Object getContent() throws IOException {
        getNetworkRecord();
        try {
            Object content = impl.getContent();
            int contentLength = impl.getContentLength();
            // The record is finished here only when the length is known; a length of -1 (unknown,
            // such as a chunked reply) leaves it open for a stream listener or disconnect to
            // close.
            if (contentLength >= 0 && !getNetworkRecord().isFinish()) {
                getNetworkRecord().setRcvSize(contentLength);
                addTransactionAndErrorData();
            }
            return content;
        } catch (IOException e) {
            error(e);
            throw e;
        }

    }

    @Override
    public Object getContent(Class[] types) throws IOException {
        getNetworkRecord();
        try {
            Object content = impl.getContent(types);
            // Unlike the no-argument getContent, this overload does not finish the record; it only
            // inspects the response.
            checkResponse();
            return content;
        } catch (IOException e) {
            error(e);
            throw e;
        }
    }

    @Override
    public String getContentEncoding() {
        getNetworkRecord();
        // Each response-header getter calls impl first, which on HttpURLConnection triggers the
        // request if needed, and only then lets checkResponse inspect the now-available response.
        String contentEncoding = impl.getContentEncoding();
        checkResponse();
        return contentEncoding;
    }

    @Override
    public int getContentLength() {
        getNetworkRecord();
        int contentLength = impl.getContentLength();
        checkResponse();
        return contentLength;
    }

    @Override
    public String getContentType() {
        getNetworkRecord();
        String contentType = impl.getContentType();
        checkResponse();
        return contentType;
    }

    @Override
    public long getDate() {
        getNetworkRecord();
        long date = impl.getDate();
        checkResponse();
        return date;
    }

    @Override
    public long getHeaderFieldDate(String field, long defaultValue) {
        getNetworkRecord();
        long headerFieldDate = impl.getHeaderFieldDate(field, defaultValue);
        checkResponse();
        return headerFieldDate;
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return impl.getInstanceFollowRedirects();
    }

    @Override
    public Permission getPermission() throws IOException {
        return impl.getPermission();
    }

    @Override
    public String getRequestMethod() {
        // Reading the method also copies it into the record, so the record follows whatever method
        // impl reports.
        NetworkRecord networkRecord = getNetworkRecord();
        String requestMethod = impl.getRequestMethod();
        networkRecord.setMethod(requestMethod);
        return requestMethod;
    }

    @Override
    public int getResponseCode() throws IOException {
        getNetworkRecord();
        try {
            int responseCode = impl.getResponseCode();
            checkResponse();
            return responseCode;
        } catch (IOException e) {
            error(e);
            throw e;
        }
    }

    @Override
    public String getResponseMessage() throws IOException {
        getNetworkRecord();
        try {
            String responseMessage = impl.getResponseMessage();
            checkResponse();
            return responseMessage;
        } catch (IOException e) {
            error(e);
            throw e;
        }
    }

    @Override
    public void setChunkedStreamingMode(int chunklen) {
        impl.setChunkedStreamingMode(chunklen);
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        impl.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        impl.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        getNetworkRecord();
        try {
            // The method is recorded only after impl accepts it; a rejected method
            // (ProtocolException) is recorded as a failure and rethrown.
            impl.setRequestMethod(method);
            getNetworkRecord().setMethod(method);
        } catch (ProtocolException e) {
            error(e);
            throw e;
        }
    }

    @Override
    public boolean getDefaultUseCaches() {
        return impl.getDefaultUseCaches();
    }

    @Override
    public boolean getDoInput() {
        return impl.getDoInput();
    }

    @Override
    public boolean getDoOutput() {
        return impl.getDoOutput();
    }

    @Override
    public long getExpiration() {
        getNetworkRecord();
        long expiration = impl.getExpiration();
        checkResponse();
        return expiration;
    }

    @Override
    public String getHeaderField(int pos) {
        getNetworkRecord();
        String headerField = impl.getHeaderField(pos);
        checkResponse();
        return headerField;
    }

    @Override
    public String getHeaderField(String key) {
        getNetworkRecord();
        String headerField = impl.getHeaderField(key);
        checkResponse();
        return headerField;
    }

    @Override
    public int getHeaderFieldInt(String field, int defaultValue) {
        getNetworkRecord();
        int headerFieldInt = impl.getHeaderFieldInt(field, defaultValue);
        checkResponse();
        return headerFieldInt;
    }

    @Override
    public String getHeaderFieldKey(int posn) {
        getNetworkRecord();
        String headerFieldKey = impl.getHeaderFieldKey(posn);
        checkResponse();
        return headerFieldKey;
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        getNetworkRecord();
        Map<String, List<String>> headerFields = impl.getHeaderFields();
        checkResponse();
        return headerFields;
    }

    @Override
    public long getIfModifiedSince() {
        getNetworkRecord();
        long ifModifiedSince = impl.getIfModifiedSince();
        checkResponse();
        return ifModifiedSince;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // The record is captured in a final local so the anonymous listener below updates this
        // same record.
        final NetworkRecord nr = getNetworkRecord();
        InputStream bis = null;
        try {
            bis = new CountingInputStream(impl.getInputStream());

            // Response headers are inspected after impl returned its stream, so they are
            // available; the first-arrival time is then stamped at that moment.
            UrlConnectionUtils.inspectAndInstrumentResponse(nr, impl);

            nr.getFirstIndex().setFirstArrival(System.currentTimeMillis());
            if (bis != null) {
                ((CountingInputStream) bis).addStreamCompleteListener(new StreamCompleteListener() {
                    @Override
                    public void streamError(StreamCompleteEvent streamCompleteEvent) {
                        // On a read failure the bytes counted so far become the received size
                        // unless the record is already finished; the status is read best-effort
                        // before error saves the failure.
                        if (!nr.isFinish()) {
                            nr.setRcvSize(streamCompleteEvent.getBytes());
                        }
                        try {
                            nr.setStatus_code(impl.getResponseCode());
                        } catch (IOException ignored) {

                        }
                        error(streamCompleteEvent.getException());
                    }

                    @Override
                    public void streamComplete(StreamCompleteEvent streamCompleteEvent) {
                        if (!nr.isFinish()) {
                            // Prefers the declared Content-Length over the counted bytes: with
                            // Content-Length 500 the size is 500, while with -1 and 2048 bytes
                            // read it is 2048.
                            long contentLen = impl.getContentLength();
                            long eventBytes = streamCompleteEvent.getBytes();
                            // contentLength may be negative value.
                            contentLen = (contentLen < 0 ? eventBytes : contentLen);
                            nr.setRcvSize(contentLen);
                            try {
                                nr.setStatus_code(impl.getResponseCode());
                            } catch (IOException ignored) {

                            }
                            // Finishes and saves the record once the body has been fully read,
                            // with status and size already set.
                            addTransactionAndErrorData();
                        }
                    }
                });
            }
        } catch (IOException e) {

            error(e);
            throw e;
        }
        return bis;
    }

    @Override
    public InputStream getErrorStream() {
        getNetworkRecord();

        // Returning the cached wrapper keeps a single byte count and a single set of listeners per
        // connection.
        if (countingInputStream != null) {
            return countingInputStream;
        }
        InputStream es = null;
        try {
            // The error stream gets its own completion handling because its size rule differs from
            // getInputStream's; see the HTTP_PARTIAL check below.
            countingInputStream = new CountingInputStream(impl.getErrorStream(), true);
            countingInputStream.addStreamCompleteListener(new StreamCompleteListener() {


                @Override
                public void streamError(StreamCompleteEvent streamCompleteEvent) {
                    // A failure while reading the error body stores the partial count and saves
                    // the record as failed.
                    if (!networkRecord.isFinish()) {
                        networkRecord.setRcvSize(streamCompleteEvent.getBytes());
                    }
                    error(streamCompleteEvent.getException());

                }

                @Override
                public void streamComplete(StreamCompleteEvent streamCompleteEvent) {
                    if (!networkRecord.isFinish()) {
                        // Starts at 0 so that, when getResponseCode throws, the partial check
                        // below is passed and the declared length is tried.
                        int responseCode = 0;
                        try {
                            responseCode = impl.getResponseCode();
                            networkRecord.setStatus_code(responseCode);
                        } catch (IOException ignored) {

                        }

                        long bytes = streamCompleteEvent.getBytes();
                        // For 206 the counted bytes are kept; otherwise a non-negative
                        // Content-Length wins. For example a 404 with Content-Length 120 records
                        // 120, while a 206 that delivered 300 bytes records 300.
                        if (responseCode != HttpURLConnection.HTTP_PARTIAL) {
                            long contentLen = impl.getContentLength();
                            if (contentLen >= 0) {
                                bytes = contentLen;
                            }
                        }
                        networkRecord.setRcvSize(bytes);
                        addTransactionAndErrorData();
                    }
                }
            });
            es = countingInputStream;
        } catch (Exception e) {
            ApmLogger.logVerbose("errorStream :" + e.toString());
            // If building or instrumenting the wrapper throws anything, the caller still gets the
            // raw error stream, only without counting or record updates.
            es = impl.getErrorStream();
        }
        return es;
    }

    @Override
    public long getLastModified() {
        getNetworkRecord();
        long lastModified = impl.getLastModified();
        checkResponse();
        return lastModified;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // The record is not touched up front here; the listeners fetch it through getNetworkRecord
        // when the stream ends.
        OutputStream output = null;
        try {
            output = new CountingOutputStream(impl.getOutputStream());
            if (output != null) {
                ((CountingOutputStream) output).addStreamCompleteListener(new StreamCompleteListener() {
                    @Override
                    public void streamError(StreamCompleteEvent streamCompleteEvent) {
                        NetworkRecord nr = getNetworkRecord();
                        if (!nr.isFinish()) {
                            // On a write failure the counted bytes, status and stack are recorded
                            // and the record is saved as failed.
                            nr.setRcvSize(streamCompleteEvent.getBytes());
                        }
                        try {
                            nr.setStatus_code(impl.getResponseCode());
                        } catch (IOException ignored) {

                        }
                        error(streamCompleteEvent.getException());
                    }

                    @Override
                    public void streamComplete(StreamCompleteEvent streamCompleteEvent) {
                        NetworkRecord nr = getNetworkRecord();
                        if (!nr.isFinish()) {
                            // The declared request length is preferred: a content-length property
                            // of "1024" records 1024, while an absent or unparsable value keeps
                            // the byte counter.
                            String requestContentLenStr = impl.getRequestProperty("content-length");
                            // Without a content-length property (chunked case)
                            // the byte counter value is used.
                            long requestContentLen = streamCompleteEvent.getBytes();
                            if (requestContentLenStr != null) {
                                try {
                                    requestContentLen = Long.parseLong(requestContentLenStr);
                                } catch (NumberFormatException m) {
                                }
                            }
                            // Only the send size is stored; the record stays open, to be finished
                            // later by the response side or disconnect.
                            nr.setSendSize(requestContentLen);
                        }
                    }
                });
            }
        } catch (IOException e) {
            error(e);
            throw e;
        }
        return output;
    }

    @Override
    public int getReadTimeout() {
        return impl.getReadTimeout();
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        return impl.getRequestProperties();
    }

    @Override
    public String getRequestProperty(String field) {
        return impl.getRequestProperty(field);
    }

    @Override
    public URL getURL() {
        return impl.getURL();
    }

    @Override
    public boolean getUseCaches() {
        return impl.getUseCaches();
    }

    @Override
    public void setAllowUserInteraction(boolean newValue) {
        impl.setAllowUserInteraction(newValue);
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        impl.setConnectTimeout(timeoutMillis);
    }

    @Override
    public void setDefaultUseCaches(boolean newValue) {
        impl.setDefaultUseCaches(newValue);
    }

    @Override
    public void setDoInput(boolean newValue) {
        impl.setDoInput(newValue);
    }

    @Override
    public void setDoOutput(boolean newValue) {
        impl.setDoOutput(newValue);
    }

    @Override
    public void setIfModifiedSince(long newValue) {
        impl.setIfModifiedSince(newValue);
    }

    @Override
    public void setReadTimeout(int timeoutMillis) {
        impl.setReadTimeout(timeoutMillis);
    }

    @Override
    public void setRequestProperty(String field, String newValue) {
        // Headers are copied into the record before impl gets them, so the record lists every
        // header set through this method.
        getNetworkRecord().addHeader(field, newValue);
        impl.setRequestProperty(field, newValue);
    }

    @Override
    public void setUseCaches(boolean newValue) {
        impl.setUseCaches(newValue);
    }

    @Override
    public String toString() {
        return impl.toString();
    }

    /**
     * Once the record is finished, further header reads no longer re-inspect the response or
     * change the record.
     */
    private void checkResponse() {
        if (!getNetworkRecord().isFinish()) {
            UrlConnectionUtils.inspectAndInstrumentResponse(getNetworkRecord(), impl);
        }
    }


    /**
     * Lazy creation lets any method, including listener callbacks, fetch the record without a null
     * check.
     */
    public NetworkRecord getNetworkRecord() {
        if (networkRecord == null) {
            networkRecord = new NetworkRecord();
        }
        return networkRecord;
    }

    /**
     * Saves a failed exchange: the URL and host fall back to "UNKNOWN" when impl has no URL, and
     * the record is saved even if it was already finished, since isFinish is not checked here.
     */
    public void error(Throwable t) {
        getNetworkRecord().setNetwork_type(NetworkCommon.getNetworkType(ApmHttpNetworkMonitorPlugin.getContext()));
        URL u = impl.getURL();
        getNetworkRecord().setUrl(u != null ? impl.getURL().toString() : "UNKNOWN");
        getNetworkRecord().setHostname(u != null ? impl.getURL().getHost() : "UNKNOWN");
        getNetworkRecord().setMethod(impl.getRequestMethod());
        try {
            // If impl cannot give a status, calStatusCode works one out from the throwable and the
            // status already in the record.
            getNetworkRecord().setStatus_code(impl.getResponseCode());
        } catch (IOException e) {
            getNetworkRecord().setStatus_code(NetworkCommon.calStatusCode(t, getNetworkRecord().getStatus_code()));
        }

        // One timestamp is shared so header end, request failure and call failure all line up
        // exactly.
        long time = System.currentTimeMillis();
        getNetworkRecord().getFirstIndex().setResponseHeaderEnd(time);
        getNetworkRecord().getFirstIndex().setRequestFail(time);
        getNetworkRecord().setCallFail(time);
        getNetworkRecord().addStack(Utils.convertExceptionStack(t));
        onSessionComplete();
    }

    /**
     * The success path: the method is refreshed from impl and header end, request end and call end
     * all get the same instant before the record is saved.
     */
    public void addTransactionAndErrorData() {
        try {
            getNetworkRecord().setMethod(impl.getRequestMethod());
            long time = System.currentTimeMillis();
            getNetworkRecord().getFirstIndex().setResponseHeaderEnd(time);
            getNetworkRecord().getFirstIndex().setRequestEnd(time);
            getNetworkRecord().setCallEnd(time);
            onSessionComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSessionComplete() {
        // The save time is stamped just before the record is passed to NetworkCommon.save; both
        // the success and failure paths end here.
        ApmLogger.logVerbose("UrlConnection save");
        getNetworkRecord().setTimestamp(System.currentTimeMillis());
        NetworkCommon.save(getNetworkRecord());
    }

}
