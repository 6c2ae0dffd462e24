/*
 * Static hooks that attach the monitoring interceptors to an OkHttp builder and record TLS
 * handshake times. Each hook returns at once when OkHttp monitoring is disabled in the plugin.
 * injectOkHttpClient adds one PlutoInterceptor and one PlutoNetworkInterceptor, skipping each kind
 * already present on the builder, so repeated calls do not stack duplicates. startTtsl and
 * stopTtsl stamp secure-connect start and end on the record the collector ties to the calling
 * thread.
 */
package com.nd.sdp.networkmonitor.okhttp;

import com.torsavio.smartbaseutils.utils.CollectionUtils2;
import com.nd.sdp.networkmonitor.ApmHttpNetworkMonitorPlugin;
import com.nd.sdp.networkmonitor.collect.NetworkRecord;
import com.nd.sdp.networkmonitor.collect.NetworkRecordCollector;

import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class PlutoOkHttp3Instrumentation {

    public static void injectOkHttpClient(OkHttpClient client, OkHttpClient.Builder builder) {
        if(!ApmHttpNetworkMonitorPlugin.isOkHttpEnable()){
            return;
        }
        List<Interceptor> interceptors = builder.interceptors();
        List<Interceptor> netInterceptors = builder.networkInterceptors();

        boolean find_interceptor =
                false;
        if (!CollectionUtils2.isEmpty(interceptors)) {
            for (Interceptor ele : interceptors) {
                // The instanceof check also treats subclasses as already present.
                if (ele instanceof PlutoInterceptor) {
                    find_interceptor = true;
                }
            }
        }

        boolean find_networkInterceptor = false;
        if (!CollectionUtils2.isEmpty(netInterceptors)) {
            for (Interceptor ele : netInterceptors) {
                if (ele instanceof PlutoNetworkInterceptor) {
                    find_networkInterceptor = true;
                }
            }
        }

        if (!find_interceptor) {
            PlutoInterceptor interceptor = new PlutoInterceptor();
            // Both interceptors get the client; the network interceptor uses its DNS resolver for
            // timing.
            interceptor.setClient(client);
            builder.interceptors().add(interceptor);
        }
        if (!find_networkInterceptor) {
            PlutoNetworkInterceptor interceptor = new PlutoNetworkInterceptor();
            interceptor.setClient(client);
            builder.networkInterceptors().add(interceptor);
        }
    }

    public static void startTtsl() {
        if(!ApmHttpNetworkMonitorPlugin.isOkHttpEnable()){
            return;
        }
        // Lookup is by thread, so the stamp lands only when this hook runs on the thread the
        // collector associates with the record.
        NetworkRecord networkRecord = NetworkRecordCollector.getByThread();

        if (networkRecord != null) {
            networkRecord.getLastIndex().setSecureConnectStart(System.currentTimeMillis());
        }
    }

    public static void stopTtsl() {

        if(!ApmHttpNetworkMonitorPlugin.isOkHttpEnable()){
            return;
        }

        NetworkRecord networkRecord = NetworkRecordCollector.getByThread();

        if (networkRecord != null) {
            networkRecord.getLastIndex().setSecureConnectEnd(System.currentTimeMillis());
        }
    }
}
