/*
 * Application-level OkHttp interceptor that starts one monitoring record per call. It adds trace
 * headers to the outgoing request and creates a NetworkRecord keyed by the trace ID through
 * NetworkRecordCollector. It then fills the record with request metadata and wraps the response
 * body in ResponseBodyImp, which finishes and saves the record when the body ends, fails or is
 * closed. A failure inside proceed is recorded and saved through callFail before the exception is
 * rethrown. The same trace ID string ties together the header, the collector entry and the body
 * wrapper, and PlutoNetworkInterceptor uses the header to find the record.
 */
package com.nd.sdp.networkmonitor.okhttp;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.nd.apm.ApmLogger;
import com.nd.apm.utils.AppInfo2;
import com.nd.pluto.apm.extend.strategy.StrategyLogger;
import com.nd.sdp.networkmonitor.ApmHttpNetworkMonitorPlugin;
import com.nd.sdp.networkmonitor.NetworkCommon;
import com.nd.sdp.networkmonitor.Utils;
import com.nd.sdp.networkmonitor.bus.StreamCompleteEvent;
import com.nd.sdp.networkmonitor.bus.StreamCompleteListener;
import com.nd.sdp.networkmonitor.collect.NetworkRecord;
import com.nd.sdp.networkmonitor.collect.NetworkRecordCollector;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PlutoInterceptor implements Interceptor {
    /**
     * Set through the setters; intercept takes its context from ApmHttpNetworkMonitorPlugin
     * through a local variable instead of reading this field.
     */
    OkHttpClient client;
    Context context;

    @Override
    public Response intercept(Chain chain) throws IOException {

        Context context = ApmHttpNetworkMonitorPlugin.getContext();

        Request request = chain.request();
        // The ID is generated before header injection so that the header and the collector entry
        // carry the same value.
        final String traceID = Utils.getPinpoint_TraceID();
        request = injectPinPointHeader(context, request, traceID);
        final NetworkRecord networkRecord = NetworkRecordCollector.newEntity(traceID);

        // Without a record the call still runs, using the request that already carries the
        // injected headers, but nothing is measured.
        if (networkRecord == null) {
            // if networkRecord is null ,we stop record...
            StrategyLogger.log("apm-network", 0, "PlutoInterceptor-intercept get networkRecord is null ,  stop record...", new Exception("PlutoInterceptor-intercept get networkRecord is null ,  stop record..."),
                    1, "");
            return chain.proceed(request);
        }

        inspectRequest(context, request, networkRecord);

        try {
            Response ret = chain.proceed(request);
            // The code is read now because the listener runs later, once the body has been
            // consumed; both callbacks copy it into the record.
            final int respCode = ret.code();
            // Saving moves to the body wrapper, so here the record is left open until the caller
            // reads the body to its end, hits a read error or closes it.
            ResponseBodyImp respBody = new ResponseBodyImp(ret.body(), networkRecord, traceID);
            respBody.addStreamCompleteListener(new StreamCompleteListener() {
                @Override
                public void streamComplete(StreamCompleteEvent evt) {
                    try{
                        networkRecord.setStatus_code(respCode);
                    }catch (Throwable e){
                    }
                }

                @Override
                public void streamError(StreamCompleteEvent evt) {
                    try {
                        networkRecord.setStatus_code(respCode);
                    } catch (Exception e) {
                    }
                }
            });

            Response.Builder builder = ret.newBuilder().body(respBody);
            return builder.build();
        } catch (IOException e) {
            callFail(e, networkRecord, traceID);
            throw e;
        } catch (NullPointerException e) {
            StrategyLogger.log("apm-network", 0, "PlutoInterceptor-intercept NullPointerException", e,
                    1, "");
            return chain.proceed(chain.request());
        } catch (IndexOutOfBoundsException i) {
            StrategyLogger.log("apm-network", 0, "PlutoNetworkInterceptor-intercept IndexOutOfBoundsException", i,
                    1, "");
            return chain.proceed(chain.request());
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setClient(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Adds the proxy-app, trace-ID and span-ID headers only when no header is named exactly
     * "Pinpoint-TraceID" (case-sensitive match), so a request that already carries a trace keeps
     * it. Any exception returns the original request unchanged.
     */
    static Request injectPinPointHeader(Context context, Request request, String traceID) {
        try {
            Request.Builder builder = request.newBuilder();
            boolean hasTraceID = false;
            Headers headers = request.headers();
            int count = headers != null ? headers.size() : 0;

            for (int i = 0; i < count; i++) {
                String name = headers.name(i);
                if ("Pinpoint-TraceID".equals(name)) {
                    hasTraceID = true;
                    break;
                }
            }
            if (!hasTraceID) {
                String appName;
                try {
                    // If the app name cannot be read, "unknown" is used, and the name is
                    // URI-encoded before Utils builds the header value.
                    appName = AppInfo2.getAppName(context);

                } catch (Exception e) {
                    e.printStackTrace();
                    appName = "unknown";
                }

                builder.addHeader("Pinpoint-ProxyApp", Utils.getPinpoint_ProxyApp(Uri.encode(appName)));
                builder.addHeader("Pinpoint-TraceID", traceID);
                builder.addHeader("Pinpoint-SpanID", Utils.getPinpoint_SpanID());
            }
            return builder.build();
        } catch (Exception e) {
            return request;
        }
    }

    /**
     * Fills the record from the request before it is sent. Call start and timestamp share one
     * clock reading, the stack gets the "OKHttp" marker, and the network type, method, headers as
     * JSON, host and full URL are stored.
     */
    public void inspectRequest(Context context, Request request, NetworkRecord record) {
        long now = System.currentTimeMillis();
        record.setCallStart(now);
        record.setTimestamp(now);

        String type = "OKHttp";
        record.addStack(type + "");

        record.setNetwork_type(NetworkCommon.getNetworkType(context));

        if (request != null) {
            record.setMethod(request.method());

            Headers headers = request.headers();
            int headerCount = headers.size();
            JSONObject headersJson = new JSONObject();
            for (int i = 0; i < headerCount; i++) {
                try {
                    // JSONObject.put replaces an existing key, so for repeated names, for example
                    // two Cookie headers, only the last value is kept.
                    headersJson.put(headers.name(i), headers.value(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            record.setHeaders(headersJson);

            // Host and URL are stored only when the URL's text is non-empty.
            if (request.url() != null && !TextUtils.isEmpty(request
                    .url()
                    .toString())) {
                record.setHostname(request.url().host());
                record.setUrl(request.url().toString());
            }
        }
    }

    /**
     * The trace ID is removed from the collector first, so later lookups no longer find this
     * failed record. Then the failure time and stack are recorded, the status code is derived from
     * the exception and the existing code, and the record is saved.
     */
    void callFail(Throwable e, NetworkRecord networkRecord, String traceID) {
        if (networkRecord == null) {
            ApmLogger.logError("CollectUtils callFail record is null");
            return;
        }
        NetworkRecordCollector.clearCurrentMap(traceID);
        networkRecord.setCallFail(System.currentTimeMillis());
        if (e != null) {
            networkRecord.addStack(Utils.convertExceptionStack(e));
        }
        networkRecord.setStatus_code(NetworkCommon.calStatusCode(e,networkRecord.getStatus_code()));

        ApmLogger.logVerbose("OkHttp save");
        NetworkCommon.save(networkRecord);
    }
}
