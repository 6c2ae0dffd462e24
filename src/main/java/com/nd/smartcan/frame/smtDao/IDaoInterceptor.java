/*
 * Each interceptor gets the chain in intercept, reads the request from it and can pass a request
 * on with process to obtain a DaoResponse; the chain also carries timeouts, retry settings and the
 * owning call.
 */
package com.nd.smartcan.frame.smtDao;

import com.nd.smartcan.core.restful.ResourceException;

/** One step of the smart DAO chain (pre-process, cache, network, parse). */
public interface IDaoInterceptor {
    DaoResponse intercept(IDaoChain chain) throws ResourceException;

    interface IDaoChain {
        DaoRequest request();

        DaoResponse process(DaoRequest request) throws ResourceException;

        long connectTimeoutMillis();

        long readTimeoutMillis();

        long writeTimeoutMillis();

        int maxRetryTime();

        boolean retryOnConnectionFailure();

        ICall call();
    }
}
