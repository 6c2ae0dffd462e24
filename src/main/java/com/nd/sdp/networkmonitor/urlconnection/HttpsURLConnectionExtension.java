/*
 * Wraps a platform HttpsURLConnection so that every call goes to the wrapped instance, while one
 * NetworkRecord collects timing, size, status and error data for the request. The constructor
 * stamps start times and adds trace headers through UrlConnectionUtils. Response getters then fill
 * in URL, host, network type, length and status through checkResponse until the record reports
 * finished. Byte counts come from listeners on counting streams: the output side sets the send
 * size, and the input side sets the receive size and ends the record. Failures go through error
 * and normal endings through addTransactionAndErrorData, and both save the record via
 * onSessionComplete.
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
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

public class HttpsURLConnectionExtension extends HttpsURLConnection implements ISessionWorker {
    /**
     * The connection that does all real work. The superclass only receives its URL, so the state
     * this object inherits is never used for the request, and every override must forward to impl.
     */
    public HttpsURLConnection impl;

    /**
     * Created lazily by getNetworkRecord and shared by all methods and stream listeners. Methods
     * call getNetworkRecord rather than reading the field, so the record exists before use.
     */
    private NetworkRecord networkRecord;
    /**
     * Caches the wrapped error stream, so repeated getErrorStream calls hand back the same counter
     * instead of wrapping again.
     */
    CountingInputStream countingInputStream;


    /**
     * The constructor runs inspectFirst first, so call and request start times are taken when the
     * wrapper is built, not at connect. It then injects headers before the caller can connect.
     */
    public HttpsURLConnectionExtension(HttpsURLConnection urlConnection) {
        super(urlConnection.getURL());
        impl = urlConnection;
        UrlConnectionUtils.inspectFirst(getNetworkRecord(), impl);
        // injectHeaders reads and writes request properties through this wrapper, which forwards
        // them to impl, so the headers land on the real connection. This must happen before
        // connecting, because the platform rejects request properties once connected.
        UrlConnectionUtils.injectHeaders(HttpsURLConnectionExtension.this);
    }

    @Override
    public String getCipherSuite() {
        return impl.getCipherSuite();
    }

    @Override
    public Certificate[] getLocalCertificates() {
        return impl.getLocalCertificates();
    }

    @Override
    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        try {
            return impl.getServerCertificates();
        } catch (SSLPeerUnverifiedException e) {
            // error saves the record with the failure details before the exception is rethrown
            // unchanged to the caller.
            error(e);
            throw e;
        }

    }

    @Override
    public void addRequestProperty(String field, String newValue) {
        impl.addRequestProperty(field, newValue);
    }

    @Override
    public void disconnect() {
        // Saves a normal ending only when the record is not already finished. This keeps a
        // disconnect after a completed stream from recording the call a second time.
        NetworkRecord nr = networkRecord;
        if (nr != null && !nr.isFinish()) {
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
            // A non-negative length is taken to mean the content is complete, so the record is
            // ended here. For example, a Content-Length of 512 sets rcvSize to 512 and saves the
            // record. A -1 (unknown length) leaves the record open for later calls.
            int length = impl.getContentLength();
            if (length >= 0) {
                NetworkRecord nr = getNetworkRecord();
                if (!nr.isFinish()) {
                    nr.setRcvSize(length);
                    addTransactionAndErrorData();
                }
            }
            return content;
        } catch (IOException e) {
            error(e);
            throw e;
        }


    }

    @Override
    @SuppressWarnings("unchecked")
    public Object getContent(@SuppressWarnings("rawtypes") Class[] types) throws IOException {
        getNetworkRecord();
        try {
            Object content = impl.getContent(types);
            // Each response getter forwards first and then calls checkResponse, so the record
            // picks up URL, length and status while it is still unfinished.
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
    public InputStream getErrorStream() {
        getNetworkRecord();

        // The second call returns the cached counter. If wrapping throws, the raw error stream is
        // returned uncounted and nothing is cached, so the next call tries to wrap again.
        if (countingInputStream != null) {
            return countingInputStream;
        }
        try {
            countingInputStream = new CountingInputStream(impl.getErrorStream(), true);
            return countingInputStream;
        } catch (Exception e) {
            return impl.getErrorStream();
        }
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
        // Reading the method also copies it into the record, so the record follows what impl
        // reports.
        NetworkRecord networkRecord1 = getNetworkRecord();
        String method = impl.getRequestMethod();
        networkRecord1.setMethod(method);
        return method;
    }

    @Override
    public int getResponseCode() throws IOException {
        getNetworkRecord();
        try {
            int code = impl.getResponseCode();
            checkResponse();
            return code;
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
    public void setChunkedStreamingMode(int chunkLength) {
        impl.setChunkedStreamingMode(chunkLength);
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
            impl.setRequestMethod(method);
            // Uses the field directly, which relies on the getNetworkRecord call above having
            // created it. The method is recorded only after impl has accepted it, so a rejected
            // method leaves the record unchanged.
            networkRecord.setMethod(method);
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
    public int getHeaderFieldInt(String key, int defaultValue) {
        getNetworkRecord();
        int headerFieldInt = impl.getHeaderFieldInt(key, defaultValue);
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
        try {
            // impl.getInputStream throws for error responses and failed connections. The catch
            // below routes those through error, so they are saved as failures.
            CountingInputStream inputStream = new CountingInputStream(impl.getInputStream());
            // Response fields are inspected after the stream is obtained, when headers are
            // available. First arrival is stamped when the stream is returned, not when the first
            // byte is read.
            UrlConnectionUtils.inspectAndInstrumentResponse(getNetworkRecord(), impl);
            getNetworkRecord().getFirstIndex().setFirstArrival(System.currentTimeMillis());
            if (inputStream != null) {
                inputStream.addStreamCompleteListener(new StreamCompleteListener() {
                    @Override
                    public void streamError(StreamCompleteEvent e) {
                        // Tries to refresh the status code. If getResponseCode fails, the status
                        // recorded earlier is kept. The bytes counted before the failure become
                        // the receive size, and error then saves the record.
                        try {
                            getNetworkRecord().setStatus_code(impl.getResponseCode());
                        } catch (IOException e1) {
                        }
                        if (!getNetworkRecord().isFinish()) {
                            getNetworkRecord().setRcvSize(e.getBytes());
                        }
                        error(e.getException());
                    }

                    @Override
                    public void streamComplete(StreamCompleteEvent e) {
                        if (!getNetworkRecord().isFinish()) {
                            // statusCode stays 0 if the response code cannot be read, which sends
                            // the size calculation down the non-206 branch.
                            int statusCode = 0;
                            try {
                                statusCode = impl.getResponseCode();
                                getNetworkRecord().setStatus_code(statusCode);
                            } catch (IOException e1) {
                            }
                            long rcvSize = e.getBytes();
                            //206 长度特殊处理
                            if (statusCode != HttpsURLConnection.HTTP_PARTIAL) {
                                int contentLength = impl.getContentLength();
                                if (contentLength >= 0) {
                                    rcvSize = contentLength;
                                }
                            }
                            getNetworkRecord().setRcvSize(rcvSize);
                            // Completing the input stream is the usual point where a successful
                            // call is ended and saved.
                            addTransactionAndErrorData();
                        }
                    }
                });
            }
            return inputStream;
        } catch (IOException e) {
            error(e);
            throw e;
        }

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
        // Captured as a final local so the anonymous listener below can reach the same record.
        final NetworkRecord nr = getNetworkRecord();
        try {
            CountingOutputStream outputStream = new CountingOutputStream(impl.getOutputStream());
            if (outputStream != null) {
                outputStream.addStreamCompleteListener(new StreamCompleteListener() {
                    @Override
                    public void streamError(StreamCompleteEvent e) {
                        if (!nr.isFinish()) {
                            nr.setRcvSize(e.getBytes());
                        }
                        // An output failure is reported through error, which saves the record as
                        // failed.
                        error(e.getException());
                    }

                    @Override
                    public void streamComplete(StreamCompleteEvent e) {
                        // The request's content-length property, when present and numeric,
                        // overrides the counted bytes. For example, "300" records 300; a
                        // non-numeric value keeps the count. Finishing the upload does not save
                        // the record, which waits for the response side.
                        if (!nr.isFinish()) {
                            String contentLengthValue = impl.getRequestProperty("content-length");
                            long sendSize = e.getBytes();
                            if (contentLengthValue != null) {
                                try {
                                    sendSize = Long.parseLong(contentLengthValue);
                                } catch (NumberFormatException e1) {
                                    //ignore
                                }
                            }
                            nr.setSendSize(sendSize);
                        }
                    }
                });
            }
            return outputStream;
        } catch (IOException e) {
            error(e);
            throw e;
        }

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

    @Override
    public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
        return impl.getPeerPrincipal();
    }

    @Override
    public Principal getLocalPrincipal() {
        return impl.getLocalPrincipal();
    }

    @Override
    public void setHostnameVerifier(HostnameVerifier v) {
        impl.setHostnameVerifier(v);
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        return impl.getHostnameVerifier();
    }

    @Override
    public void setSSLSocketFactory(SSLSocketFactory sf) {
        impl.setSSLSocketFactory(sf);
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        return impl.getSSLSocketFactory();
    }

    private void checkResponse() {
        // Inspects the response only while the record is unfinished, so getter calls after saving
        // leave the saved values alone.
        NetworkRecord record = getNetworkRecord();
        if (!record.isFinish()) {
            UrlConnectionUtils.inspectAndInstrumentResponse(getNetworkRecord(), impl);
        }
    }

    /**
     * The single source of the record. Methods call this instead of reading the field, so a record
     * is created on first use.
     */
    private NetworkRecord getNetworkRecord() {
        if (networkRecord == null) {
            networkRecord = new NetworkRecord();
        }
        return networkRecord;
    }

    /***
     * 收集错误信息
     */
    public void error(Throwable throwable) {
        // Fills URL, host, method and network type itself, because a failure can happen before any
        // response inspection has run. A null URL is recorded as "UNKNOWN".
        getNetworkRecord().setNetwork_type(NetworkCommon.getNetworkType(ApmHttpNetworkMonitorPlugin.getContext()));
        URL url = impl.getURL();
        getNetworkRecord().setUrl(url != null ? impl.getURL().toString() : "UNKNOWN");
        getNetworkRecord().setHostname(url != null ? impl.getURL().getHost() : "UNKNOWN");
        getNetworkRecord().setMethod(impl.getRequestMethod());
        try {
            // When the response code cannot be read, NetworkCommon.calStatusCode derives one from
            // the throwable and the status recorded so far.
            getNetworkRecord().setStatus_code(impl.getResponseCode());
        } catch (IOException e) {
            getNetworkRecord().setStatus_code(NetworkCommon.calStatusCode(throwable, getNetworkRecord().getStatus_code()));
        }

        // One timestamp marks header end, request failure and call failure, so all three agree.
        long now = System.currentTimeMillis();
        getNetworkRecord().getFirstIndex().setResponseHeaderEnd(now);
        getNetworkRecord().getFirstIndex().setRequestFail(now);
        getNetworkRecord().setCallFail(now);
        getNetworkRecord().addStack(Utils.convertExceptionStack(throwable));
        onSessionComplete();
    }

    public void addTransactionAndErrorData() {
        try {
            // The normal ending uses one timestamp for header end, request end and call end. Any
            // exception is printed and swallowed, so a recording problem never reaches the
            // caller's I/O call.
            getNetworkRecord().setMethod(impl.getRequestMethod());
            long now = System.currentTimeMillis();
            getNetworkRecord().getFirstIndex().setResponseHeaderEnd(now);
            getNetworkRecord().getFirstIndex().setRequestEnd(now);
            getNetworkRecord().setCallEnd(now);
            onSessionComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSessionComplete() {
        // Both error and addTransactionAndErrorData end here, handing the record to
        // NetworkCommon.save.
        ApmLogger.logVerbose("UrlConnection save");
        NetworkCommon.save(getNetworkRecord());
    }
}
