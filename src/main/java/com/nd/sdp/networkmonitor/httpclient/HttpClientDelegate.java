/*
 * Records one Apache HttpClient call into a NetworkRecord through overloaded _dispatch hooks, and
 * the non-void hooks hand back the same object they were given so they can sit inline in the
 * caller's expression. The request hook fills in the URL, method, headers, network type and DNS
 * timing. It also adds trace headers, stamps request start and wraps any request body so its bytes
 * get counted. The response hook stores the status and Content-Length, then wraps the response
 * entity, whose stream callbacks finish and save the record. The Throwable hook stamps failure
 * times, derives a status code and saves at once; one NetworkRecord is shared by every hook and
 * wrapper of a call.
 */
package com.nd.sdp.networkmonitor.httpclient;

import com.nd.apm.ApmLogger;
import com.nd.sdp.networkmonitor.ApmHttpNetworkMonitorPlugin;
import com.nd.sdp.networkmonitor.NetworkCommon;
import com.nd.sdp.networkmonitor.Utils;
import com.nd.sdp.networkmonitor.collect.NetworkRecord;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpClient callbacks
 */
public class HttpClientDelegate {

    /**
     * Fallback for any argument type that has no more specific overload below; it records nothing
     * and returns the value untouched.
     */
    @SuppressWarnings("unused")
    public static <T> T _dispatch(T v, NetworkRecord transferData) {
        return v;
    }

    /**
     * HttpClient 中 http 请求开始回调
     *
     * @param request      请求
     * @param transferData 传输数据
     * @return 返回函数调用方的输入值
     */
    @SuppressWarnings("unused")
    public static HttpUriRequest _dispatch(final HttpUriRequest request, NetworkRecord transferData) {
        // The query string is the text after the first '?' of the request-line URI, e.g.
        // "/api/list?page=2&size=10" gives "page=2&size=10". The stored URL keeps the query, and
        // both stay empty if there is no request line.
        String params = "";
        String baseUrl = "";
        if (request.getRequestLine() != null) {
            baseUrl = request.getRequestLine().getUri();
            if (baseUrl.contains("?")) {
                params = baseUrl.substring(baseUrl.indexOf("?") + 1);
            }
        }
        // Call start and timestamp each read the clock separately, so they can differ by a
        // millisecond.
        transferData.setCallStart(System.currentTimeMillis());
        transferData.setTimestamp(System.currentTimeMillis());
        transferData.setHostname(Utils.getHost(request.getRequestLine().getUri()));
        transferData.setMethod(request.getRequestLine().getMethod());
        transferData.setHeaders(toJson(request.getAllHeaders()));
        transferData.setUrl(baseUrl);
        // The first timing index gets the same URL, so its timestamps can be matched to the
        // request.
        transferData.getFirstIndex().setUrl(baseUrl);
        transferData.setParams(params);
        transferData.addStack("HttpClient");
        // Trace headers must be added before inspectHeaders runs, so that the stored header map
        // includes them.
        wrapPlutoHeader(request);

        // This replaces the header JSON set a few lines above with a fresh name-to-value map that
        // now also holds the trace headers.
        HttpClientUtils.inspectHeaders(transferData, request.getAllHeaders());
        transferData.setNetwork_type(NetworkCommon.getNetworkType(ApmHttpNetworkMonitorPlugin.getContext()));
        // calculate dns
        calculateDns(baseUrl, transferData);

        // Request start, response-header start and first arrival all get one shared timestamp
        // here; the response hook later overwrites first arrival.
        HttpClientUtils.requestStart(transferData);

        // Only requests carrying a non-null body entity are wrapped. Requests without a body are
        // left as they are, so this path never sets a send size for them.
        if (request instanceof HttpEntityEnclosingRequest) {
            HttpEntityEnclosingRequest enclosingRequest = (HttpEntityEnclosingRequest) request;
            if (enclosingRequest.getEntity() != null) {
                HttpEntity wrap = new HttpRequestEntityImpl(enclosingRequest.getEntity(), transferData);
                enclosingRequest.setEntity(wrap);
            }
        }
        return request;
    }

    /**
     * The app name, trace ID and span ID are added only when no trace ID header is present, so a
     * request passing through here twice does not get a second set.
     */
    public static void wrapPlutoHeader(HttpUriRequest httpUriRequest) {
        if (!httpUriRequest.containsHeader("Pinpoint-TraceID")) {
            httpUriRequest.addHeader(new BasicHeader("Pinpoint-ProxyApp", NetworkCommon.getAppName()));
            httpUriRequest.addHeader(new BasicHeader("Pinpoint-TraceID", Utils.getPinpoint_TraceID()));
            httpUriRequest.addHeader(new BasicHeader("Pinpoint-SpanID", Utils.getPinpoint_SpanID()));
        }
    }

    /**
     * HttpClient 中 http 请求开始回调
     *
     * @param context      请求上下文
     * @param transferData 传输数据
     * @return 返回函数调用方的输入值
     */
    @SuppressWarnings("unused")
    public static HttpContext _dispatch(HttpContext context, NetworkRecord transferData) {
        return context;
    }

    /**
     * HttpClient 中 http 接收到响应的回调
     *
     * @param response     响应
     * @param transferData 传输数据
     * @return 返回函数调用方的输入值
     */
    @SuppressWarnings("unused")
    public static HttpResponse _dispatch(HttpResponse response, NetworkRecord transferData) {
        // First arrival is restamped with the time the response reached this hook, replacing the
        // value set at request start.
        transferData.getFirstIndex().setFirstArrival(System.currentTimeMillis());
        transferData.setStatus_code(response.getStatusLine().getStatusCode());
        try {
            long contentLength = 0;
            // Only the first Content-Length header is used. For example, "2048" sets a receive
            // size of 2048 now, and the same number goes to the wrapper, which may replace it
            // later. A non-numeric value throws NumberFormatException, which is caught below, and
            // the entity then stays unwrapped.
            Header[] headers = response.getHeaders("Content-Length");
            if (headers.length > 0) {
                contentLength = Long.parseLong(headers[0].getValue());
                transferData.setRcvSize(contentLength);
            }
            HttpEntity entity = response.getEntity();
            if (null != entity) {
                // Both branches log the entity and wrap it the same way, so every non-null entity
                // ends up inside HttpResponseEntityWrapperImpl.
                if (entity instanceof HttpEntityWrapper) {
                    ApmLogger.logVerbose(response.getEntity().toString());
                    response.setEntity(new HttpResponseEntityWrapperImpl(response, transferData, contentLength));
                } else {
                    ApmLogger.logVerbose(response.getEntity().toString());
                    response.setEntity(new HttpResponseEntityWrapperImpl(response, transferData, contentLength));
                }
            }
        } catch (Throwable e) {
            // A failure here only marks the failure time and adds the stack; the record is not
            // saved, and the response is still returned.
            transferData.setCallFail(System.currentTimeMillis());
            transferData.addStack(Utils.convertExceptionStack(e));
        }
        return response;
    }

    /**
     * HttpClient 中 http 请错误的回调
     *
     * @param e            异常
     * @param transferData 传输数据
     */
    @SuppressWarnings("unused")
    public static void _dispatch(Throwable e, NetworkRecord transferData) {
        // The request-fail time, response-header end and call end all share one clock read.
        transferData.addStack(Utils.convertExceptionStack(e));
        long now = System.currentTimeMillis();
        transferData.getFirstIndex().setRequestFail(now);
        transferData.getFirstIndex().setResponseHeaderEnd(now);
        transferData.setCallEnd(now);
        //error
        transferData.setStatus_code(NetworkCommon.calStatusCode(e, transferData.getStatus_code()));
        ApmLogger.logVerbose("HttpClient save");
        // The record is saved here directly, because this hook ends the call without going through
        // an entity wrapper.
        NetworkCommon.save(transferData);
    }

    /**
     * Times a blocking lookup of the URL's host on the calling thread. The resolved addresses are
     * discarded and only the interval is kept. An unknown host still gets a DNS end time, so the
     * interval is always closed.
     */
    private static void calculateDns(String baseUrl, NetworkRecord transferData) {
        transferData.getFirstIndex().setDnsStart(System.currentTimeMillis());
        try {
            InetAddress.getAllByName(Utils.getHost(baseUrl));
            transferData.getFirstIndex().setDnsEnd(System.currentTimeMillis());
        } catch (UnknownHostException e) {
            transferData.getFirstIndex().setDnsEnd(System.currentTimeMillis());
            e.printStackTrace();
        }
    }

    /**
     * Builds a name-to-value JSON object. Because put overwrites, a later header with a repeated
     * name replaces the earlier value.
     */
    private static JSONObject toJson(Header[] headers) {
        JSONObject newHeaders = new JSONObject();
        if (headers.length != 0) {
            for (Header header : headers) {
                try {
                    newHeaders.put(header.getName(), header.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return newHeaders;
    }

}
