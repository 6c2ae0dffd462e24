/*
 * Runs as one link of a DAO interceptor chain. It computes a unique key from the request and the
 * bind map, attaches the key as "unique_key" extend info on a rebuilt request, and passes that
 * request down the chain.
 */
package com.nd.smartcan.frame.smtDao.preprocess;

import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.smtDao.DaoRequest;
import com.nd.smartcan.frame.smtDao.DaoResponse;
import com.nd.smartcan.frame.smtDao.DaoUtils;
import com.nd.smartcan.frame.smtDao.IDaoInterceptor;

/**
 * Dao预处理拦截器
 *
 * 要执行的操作是： 为request生成唯一性key：unique_key
 */
public class DaoPreProcessInterceptor implements IDaoInterceptor {

    @Override
    public DaoResponse intercept(IDaoChain chain) throws ResourceException {

        DaoRequest request = chain.request();

        //生成唯一key
        String uniqueKey = DaoUtils.generateUniqueKey(request, DaoUtils.getBindMap());

        DaoRequest daoRequest = request.newBuilder().extendInfo("unique_key", uniqueKey).build();

        // The response from the rest of the chain is returned without any change.
        DaoResponse daoResponse = chain.process(daoRequest);
        return daoResponse;
    }
}
