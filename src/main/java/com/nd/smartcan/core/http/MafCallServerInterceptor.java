/*
 * Terminal interceptor that sends the chain's request through its NetworkClient and returns the
 * response, retrying when SecurityDelegate says a failure may be retried. It never calls proceed,
 * so no interceptor after it runs.
 */
package com.nd.smartcan.core.http;

import com.nd.android.smartcan.network.NetworkClient;
import com.nd.android.smartcan.network.NetworkRequest;
import com.nd.android.smartcan.network.exception.PerformException;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.security.IExtendedRequestDelegate;
import com.nd.smartcan.core.security.SecurityDelegate;

import org.apache.http.HttpResponse;

public class MafCallServerInterceptor implements IApfInterceptor {
    private static final String TAG = "MafCallServerIntercepto";

    /**
     * 此函数中，向服务器请求数据，会有重试逻辑。
     *
     * 请求失败时交给 SecurityDelegate 处理错误，
     * 若其要求重试，则重新执行，最多重试 getMaxRetryTime() 次。
     *
     * @throws ResourceException
     */
    @Override
    public HttpResponse intercept(Chain chain) throws ResourceException {
        NetworkClient client = chain.getNetworkClient();
        NetworkRequest request = chain.getNetworkRequest();
        IExtendedRequestDelegate delegate = chain.getExtendedRequestDelegate();
        HttpResponse response;
        // Counts retries, not attempts: with the limit of 5 set by MafRealCall, times reaches 1 to
        // 5 with continue and throws at 6, so performRequest is called at most six times.
        int times = 0;
        while(true) {
            try {
                Logger.i(TAG, "intercept: perform request ...");
                response = client.performRequest(request);
                break;
            } catch (PerformException e) {
                Logger.e("MafCallServerInterceptor", "HttpResponse handleRequest, performRequest: " + e.getMessage());
                ResourceException ex = ClientResourceUtils.toResourceException(e);
                int resultCode = SecurityDelegate.getInstance().handleError(delegate, ex);
                // 1: retry requested
                if (resultCode == 1) {
                    if (++times <= chain.getMaxRetryTime()) {
                        continue;
                    }
                }
                // Any other result code, or a retry past the limit, rethrows the converted
                // exception.
                throw ex;
            }
        }

        return  response;
    }

    @Override
    public int getFlag() {
        // Bit 0 is set, so safe mode in MafRealCall keeps this interceptor.
        return 1;
    }
}
