/*
 * Network-level OkHttp interceptor that adds timing for each network attempt to the record created
 * by PlutoInterceptor. It finds the record through the trace-ID header and opens a new index on
 * it. It then stamps request and DNS times and brackets proceed with response-header start and
 * first-arrival times. The response body is wrapped in ResponseBodyImp4Ni, which closes out the
 * index's timing when the body is drained or fails. Requests without a matching record pass
 * through unmeasured.
 */
package com.nd.sdp.networkmonitor.okhttp;

import android.support.annotation.Nullable;

import com.nd.pluto.apm.extend.strategy.StrategyLogger;
import com.nd.sdp.networkmonitor.collect.NetworkRecord;
import com.nd.sdp.networkmonitor.collect.NetworkRecordCollector;
import com.nd.sdp.networkmonitor.collect.NetworkRecordIndex;

import java.io.IOException;

import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PlutoNetworkInterceptor implements Interceptor {
    OkHttpClient client;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The header added by PlutoInterceptor is the only link between the two interceptors'
        // views of the same call.
        String travceID = request.header("Pinpoint-TraceID");
        NetworkRecord networkRecord = NetworkRecordCollector.get(travceID);
        if (networkRecord == null) {
            // if networkRecord is null ,we stop record...
            StrategyLogger.log("apm-network", 0, "PlutoNetworkInterceptor-intercept get networkRecord is null ,  stop record...", new Exception("PlutoNetworkInterceptor-intercept get networkRecord is null ,  stop record..."), 1, "");
            return chain.proceed(chain.request());
        }
        // newIndex must run first, because traceRequest, traceDns and getCurrentIndex all write to
        // the last index.
        networkRecord.newIndex();
        traceRequest(request, networkRecord);
        traceDns(request, networkRecord);
        try {
            NetworkRecordIndex index = getCurrentIndex(networkRecord);
            // The index is fetched once, so these two stamps bracket the whole downstream exchange
            // for this attempt.
            if (index != null) index.setResponseHeaderStart(System.currentTimeMillis());
            Response ret = chain.proceed(request);
            if (index != null) index.setFirstArrival(System.currentTimeMillis());

            if (networkRecord != null) {
                Response.Builder builder = ret.newBuilder().body(new ResponseBodyImp4Ni(ret.body(), networkRecord));
                return builder.build();
            }
            // handle networkRecord is null ,we stop record...
            StrategyLogger.log("apm-network", 0, "PlutoNetworkInterceptor-intercept return networkRecord is null ,  stop record...", new Exception("PlutoNetworkInterceptor-intercept return networkRecord is null ,  stop record..."), 1, "");
            return ret;
        } catch (IOException e) {
            // The failure is not recorded here; it propagates up to PlutoInterceptor, whose catch
            // calls callFail.
            throw e;
        } catch (NullPointerException e) {
            StrategyLogger.log("apm-network", 0, "PlutoNetworkInterceptor-intercept NullPointerException", e,
                    1, "");
            return chain.proceed(chain.request());
        } catch (IndexOutOfBoundsException i) {
            StrategyLogger.log("apm-network", 0, "PlutoNetworkInterceptor-intercept IndexOutOfBoundsException", i,
                    1, "");
            return chain.proceed(chain.request());
        }
    }


    @Nullable
    private NetworkRecordIndex getCurrentIndex(NetworkRecord networkRecord) {
        NetworkRecordIndex index = null;
        if (networkRecord != null) {
            index = networkRecord.getLastIndex();
        }
        return index;
    }

    void traceRequest(Request request, NetworkRecord networkRecord) {
        NetworkRecordIndex index = getCurrentIndex(networkRecord);
        if (index != null) {
            index.setRequestStart(System.currentTimeMillis());
            index.setUrl(request.url().toString());
        }
    }

    /**
     * Stamps DNS start and end around a separate lookup of the host through the client's resolver
     * wrapped in PlutoDns. That wrapper also stamps the same index, so its times overwrite the
     * outer start. Any lookup failure is swallowed, so the end stamp is always written.
     */
    void traceDns(Request request, NetworkRecord networkRecord) {
        NetworkRecordIndex index = getCurrentIndex(networkRecord);
        if (index != null) {
            index.setDnsStart(System.currentTimeMillis());
            if (client != null && client.dns() != null) {
                Dns dns = new PlutoDns(client.dns(), networkRecord);
                try {
                    dns.lookup(request.url().host());
                } catch (Throwable t) {
                }
            }
            index.setDnsEnd(System.currentTimeMillis());
        }
    }

    /**
     * Without a client, traceDns skips the lookup and records only the gap between two
     * back-to-back stamps.
     */
    public void setClient(OkHttpClient client) {
        this.client = client;
    }
}
