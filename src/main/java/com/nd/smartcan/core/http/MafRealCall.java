/*
 * Builds the interceptor list for one ClientResource call and runs it through a
 * RealInterceptorChain starting at index 0. The list starts with the resource's interceptors. When
 * network interceptors are in use, its network interceptors follow, then a
 * MafCallServerInterceptor that makes the real request. Otherwise a MafVirtualLastInterceptor,
 * which sends nothing and returns null, ends the list. A test safe-mode option removes every
 * interceptor that is not an IApfInterceptor with flag bit 0 set.
 */
package com.nd.smartcan.core.http;

import android.support.annotation.NonNull;
import android.util.Log;

import com.nd.android.smartcan.network.NetworkClient;
import com.nd.android.smartcan.network.NetworkRequest;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.security.IExtendedRequestDelegate;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;

public class MafRealCall {
    private static final String TAG = "MafRealCall";
    private final ClientResource clientResource;

    /**
     * Option key whose String value "true" turns on safe mode.
     */
    final static String Apf_Private_Test_Safe_Mode = "apf-private-test-safe-mode";

    public MafRealCall(@NonNull ClientResource clientResource) {
        this.clientResource = clientResource;
    }

    public HttpResponse
    getResponseWithInterceptorChain(@NonNull NetworkRequest request,
                                    @NonNull NetworkClient client,
                                    @NonNull IExtendedRequestDelegate delegate)
            throws ResourceException {

        // Build a full stack of interceptors.
        List<Interceptor> interceptors = new ArrayList<>();
        if (null != clientResource.getInterceptors()) {
            interceptors.addAll(clientResource.getInterceptors());
        }

        // One of the two terminal interceptors is always appended last, because
        // RealInterceptorChain throws if the last interceptor calls proceed.
        if (clientResource.isUseNetworkInterceptor()) {
            if (null != clientResource.getNetworkInterceptors()) {
                interceptors.addAll(clientResource.getNetworkInterceptors());
            }

            // MUST Add an interceptor to make a server call.
            interceptors.add(new MafCallServerInterceptor());
        } else {
            // MUST Add a virtual interceptor as the last one in the chain.
            interceptors.add(new MafVirtualLastInterceptor());
        }

        if (null != clientResource.getOptions() && null != clientResource.getOptions().get(Apf_Private_Test_Safe_Mode)) {
            Object obj = clientResource.getOptions().get(Apf_Private_Test_Safe_Mode);
            // Only the String "true" counts; a Boolean true or "TRUE" leaves the list untouched.
            if (obj instanceof String && obj.toString().equals("true")) {
                Log.d(TAG, "enter safe-mode");

                List<Interceptor> newInterceptors = new ArrayList<>();
                for (Interceptor interceptor : interceptors) {
                    if (!(interceptor instanceof IApfInterceptor)) {
                        Log.d(TAG, "rm interceptor 111 :" + interceptor.getClass().getName());
                        continue;
                    }

                    // Masks bit 0 of the flag: a flag of 1 or 3 keeps the interceptor, 0 or 2
                    // drops it; both built-in terminal interceptors return 1 and stay.
                    if ((((IApfInterceptor) interceptor).getFlag() & 1) <= 0) {
                        Log.d(TAG, "rm interceptor 222 :" + interceptor.getClass().getName());
                        continue;
                    }

                    newInterceptors.add(interceptor);
                }

                interceptors = newInterceptors;
            }
        }

        // Call the first interceptor in the chain.
        Interceptor.Chain chain = new RealInterceptorChain(interceptors,
                0,
                request,
                5,
                client,
                delegate);
        // The chain above is built with a retry limit of 5, which MafCallServerInterceptor reads
        // through getMaxRetryTime.
        return chain.proceed(request);
    }
}
