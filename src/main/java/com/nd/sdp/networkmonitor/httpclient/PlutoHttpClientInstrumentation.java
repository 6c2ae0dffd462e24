package com.nd.sdp.networkmonitor.httpclient;

import com.nd.sdp.networkmonitor.ApmHttpNetworkMonitorPlugin;
import com.nd.sdp.networkmonitor.collect.NetworkRecord;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * 拦截HttpClient的手动代码, 同样适用于AndroidHttpClient
 */
@SuppressWarnings("deprecation")
public class PlutoHttpClientInstrumentation {
    /**
     * Request-only form and the template for the rest: check the flag, make a record, dispatch the
     * arguments, execute, then dispatch the result.
     */
    public static HttpResponse execute(HttpClient httpClient, final HttpUriRequest httpUriRequest) throws IOException, ClientProtocolException {
        NetworkRecord transferData;
        // When monitoring is off, the original call runs untouched and no NetworkRecord is
        // allocated, so the disabled path costs only the flag check.
        if (!ApmHttpNetworkMonitorPlugin.isHttpClientEnable()) {
            return httpClient.execute(httpUriRequest);
        }
        // One record per call, and every _dispatch below gets this same instance, so the request,
        // the response and any failure all land on one entry.
        transferData = new NetworkRecord();
        try {
            // The client executes whatever _dispatch returns for the request, not the caller's
            // object directly, and the value handed back is whatever _dispatch returns for the
            // response.
            HttpResponse ret = httpClient.execute(HttpClientDelegate._dispatch(httpUriRequest, transferData));
            return HttpClientDelegate._dispatch(ret, transferData);
        } catch (ClientProtocolException e) {
            HttpClientDelegate._dispatch(e, transferData);
            throw e;
        } catch (IOException e) {
            HttpClientDelegate._dispatch(e, transferData);
            throw e;
        }
    }

    /**
     * Same flow with a context: the HttpContext is also passed through _dispatch with the shared
     * record before execution.
     */
    public static HttpResponse execute(HttpClient httpClient, final HttpUriRequest httpUriRequest, HttpContext httpContext) throws IOException, ClientProtocolException {
        NetworkRecord transferData;
        if (!ApmHttpNetworkMonitorPlugin.isHttpClientEnable()) {
            return httpClient.execute(httpUriRequest, httpContext);
        }
        transferData = new NetworkRecord();
        try {
            HttpResponse ret = httpClient.execute(HttpClientDelegate._dispatch(httpUriRequest, transferData), HttpClientDelegate._dispatch(httpContext, transferData));
            return HttpClientDelegate._dispatch(ret, transferData);
        } catch (ClientProtocolException e) {
            HttpClientDelegate._dispatch(e, transferData);
            throw e;
        } catch (IOException e) {
            HttpClientDelegate._dispatch(e, transferData);
            throw e;
        }
    }

    /**
     * Host-and-request form: the target HttpHost and the HttpRequest are each dispatched with the
     * record, in argument order.
     */
    public static HttpResponse execute(HttpClient httpClient, final HttpHost httpHost, HttpRequest httpRequest) throws IOException, ClientProtocolException {
        NetworkRecord transferData;
        if (!ApmHttpNetworkMonitorPlugin.isHttpClientEnable()) {
            return httpClient.execute(httpHost, httpRequest);
        }
        transferData = new NetworkRecord();
        try {
            HttpResponse ret = httpClient.execute(HttpClientDelegate._dispatch(httpHost, transferData), HttpClientDelegate._dispatch(httpRequest, transferData));
            return HttpClientDelegate._dispatch(ret, transferData);
        } catch (ClientProtocolException e) {
            HttpClientDelegate._dispatch(e, transferData);
            throw e;
        } catch (IOException e) {
            HttpClientDelegate._dispatch(e, transferData);
            throw e;
        }
    }

    /**
     * Adds the context to the host-and-request form; all three arguments share the one record.
     */
    public static HttpResponse execute(HttpClient httpClient, final HttpHost httpHost, HttpRequest httpRequest, HttpContext httpContext) throws IOException, ClientProtocolException {
        NetworkRecord transferData;
        if (!ApmHttpNetworkMonitorPlugin.isHttpClientEnable()) {
            return httpClient.execute(httpHost, httpRequest, httpContext);
        }
        transferData = new NetworkRecord();
        try {
            HttpResponse ret = httpClient.execute(HttpClientDelegate._dispatch(httpHost, transferData), HttpClientDelegate._dispatch(httpRequest, transferData), HttpClientDelegate._dispatch(httpContext, transferData));
            return HttpClientDelegate._dispatch(ret, transferData);
        } catch (ClientProtocolException e) {
            HttpClientDelegate._dispatch(e, transferData);
            throw e;
        } catch (IOException e) {
            HttpClientDelegate._dispatch(e, transferData);
            throw e;
        }
    }

    /**
     * Handler forms return whatever the handler produces. The handler itself is dispatched before
     * execution, and its typed result T passes through the generic _dispatch before it is
     * returned.
     */
    public static <T> T execute(HttpClient httpClient, final HttpUriRequest httpUriRequest, final ResponseHandler<? extends T> responseHandler) throws IOException, ClientProtocolException {
        NetworkRecord transferData;
        if (!ApmHttpNetworkMonitorPlugin.isHttpClientEnable()) {
            return httpClient.execute(httpUriRequest, responseHandler);
        }
        transferData = new NetworkRecord();
        try {
            T ret = httpClient.execute(HttpClientDelegate._dispatch(httpUriRequest, transferData), HttpClientDelegate._dispatch(responseHandler, transferData));
            return HttpClientDelegate._dispatch(ret, transferData);
        } catch (ClientProtocolException e) {
            HttpClientDelegate._dispatch(e, transferData);
            throw e;
        } catch (IOException e) {
            HttpClientDelegate._dispatch(e, transferData);
            throw e;
        }
    }

    public static <T> T execute(HttpClient httpClient, final HttpUriRequest httpUriRequest, final ResponseHandler<? extends T> responseHandler, HttpContext httpContext) throws IOException, ClientProtocolException {
        NetworkRecord transferData;
        if (!ApmHttpNetworkMonitorPlugin.isHttpClientEnable()) {
            return httpClient.execute(httpUriRequest, responseHandler, httpContext);
        }
        transferData = new NetworkRecord();
        try {
            T ret = httpClient.execute(HttpClientDelegate._dispatch(httpUriRequest, transferData), HttpClientDelegate._dispatch(responseHandler, transferData), HttpClientDelegate._dispatch(httpContext, transferData));
            return HttpClientDelegate._dispatch(ret, transferData);
        } catch (ClientProtocolException e) {
            HttpClientDelegate._dispatch(e, transferData);
            throw e;
        } catch (IOException e) {
            HttpClientDelegate._dispatch(e, transferData);
            throw e;
        }
    }

    /**
     * Host, request and handler are dispatched with the record. The result of type T goes through
     * _dispatch as in the other handler forms.
     */
    public static <T> T execute(HttpClient httpClient, final HttpHost httpHost, HttpRequest httpRequest, final ResponseHandler<? extends T> responseHandler) throws IOException, ClientProtocolException {
        NetworkRecord transferData;
        if (!ApmHttpNetworkMonitorPlugin.isHttpClientEnable()) {
            return httpClient.execute(httpHost, httpRequest, responseHandler);
        }
        transferData = new NetworkRecord();
        try {
            T ret = httpClient.execute(HttpClientDelegate._dispatch(httpHost, transferData), HttpClientDelegate._dispatch(httpRequest, transferData), HttpClientDelegate._dispatch(responseHandler, transferData));
            return HttpClientDelegate._dispatch(ret, transferData);
        } catch (ClientProtocolException e) {
            HttpClientDelegate._dispatch(e, transferData);
            throw e;
        } catch (IOException e) {
            HttpClientDelegate._dispatch(e, transferData);
            throw e;
        }
    }

    /**
     * The catch blocks in this overload rethrow without passing the exception to _dispatch. Only
     * the four arguments and the result are dispatched with the record.
     */
    public static <T> T execute(HttpClient httpClient, final HttpHost httpHost, HttpRequest httpRequest, final ResponseHandler<? extends T> responseHandler, HttpContext httpContext) throws IOException, ClientProtocolException {
        NetworkRecord transferData;
        if (!ApmHttpNetworkMonitorPlugin.isHttpClientEnable()) {
            return httpClient.execute(httpHost, httpRequest, responseHandler, httpContext);
        }
        transferData = new NetworkRecord();
        try {
            T ret = httpClient.execute(HttpClientDelegate._dispatch(httpHost, transferData), HttpClientDelegate._dispatch(httpRequest, transferData), HttpClientDelegate._dispatch(responseHandler, transferData), HttpClientDelegate._dispatch(httpContext, transferData));
            return HttpClientDelegate._dispatch(ret, transferData);
        } catch (ClientProtocolException e) {
            throw e;
        } catch (IOException e2) {
            throw e2;
        }
    }
}
