/*
 * Refreshes one CacheProxy's data from the server. Optional params are added to the proxy's HTTP
 * client, the force flag is set, and requests are sent until a usable result arrives. In list
 * cache mode it keeps requesting next pages while a page returns more rows than the page size,
 * passing each page to the success callback. The completion callback runs only after success.
 */
package com.nd.smartcan.datalayer.cache;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.interfaces.ICallBackBlock;

import java.util.Map;

import org.json.JSONException;

public class CacheExpireCheckerTask {

    public boolean isTriggerAtStart() {
        return mTriggerAtStart;
    }

    public void setTriggerAtStart(boolean triggerAtStart) {
        this.mTriggerAtStart = triggerAtStart;
    }

    /**
     * When true, registering with CacheExpireChecker runs the task once straight away.
     */
    boolean                                             mTriggerAtStart;
    CacheProxy										    mCacheProxy;
    CacheProxy.CacheProxyCallBackResult		    		mOnRequestSuccess;
    ICallBackBlock.IVoidBlock                           mOnComplete;

    public CacheExpireCheckerTask(CacheProxy cp) {
        mCacheProxy 	= cp;
    }

    public CacheExpireCheckerTask(CacheProxy cp, CacheProxy.CacheProxyCallBackResult onRequestSuccess, ICallBackBlock.IVoidBlock onComplete) {
        mCacheProxy 	= cp;
        mOnRequestSuccess 	= onRequestSuccess;
        mOnComplete         = onComplete;
    }

    public String getApiNs() {
        // Empty string when no proxy is held; CacheExpireChecker builds its registry key from
        // these values.
        return mCacheProxy != null ? mCacheProxy.getApiNs() : "";
    }

    public String getApiName() {
        return mCacheProxy != null ? mCacheProxy.getApiName() : "";
    }

    public boolean trigger(Map<String, Object> param) {
        return trigger(param, false);
    }

    public boolean trigger(Map<String, Object> param, boolean isForce) {
        if (param != null) {
            try {
                // Params are added to the client's post data; a JSON error is only logged and the
                // request still goes ahead.
                mCacheProxy.httpClient().addPostDictionary(param);
            }
            catch (JSONException e) {
                Logger.w(getClass(), "" + e.getMessage());
            }
        }

        mCacheProxy.setForceRequest(isForce);

        boolean ret = false;
        // The loop ends with false on the first failed result, or with true on a final page. For
        // example, with page size 20 a result counting 21 moves to the next page, while one
        // counting 20 ends the loop.
        while (true) {
            CacheProxyResult result = mCacheProxy.sendRequestWithRefreshCallBack(null);
            if (!result.success()) {
                break;
            }

            if (mCacheProxy.getCacheMode() == CacheMode.listCache) {
                if (result.count() > mCacheProxy.getPageSize()) {
                    if (mOnRequestSuccess != null) {
                        mOnRequestSuccess.CallBackResult(result);
                    }
                    mCacheProxy.nextPage();
                    continue;
                }
                else {
                    if (mOnRequestSuccess != null) {
                        mOnRequestSuccess.CallBackResult(result);
                    }
                }
            }
            else {
                if (mOnRequestSuccess != null) {
                    mOnRequestSuccess.CallBackResult(result);
                }
            }

            ret = true;
            break;
        }

        // Completion fires once, and only when the request succeeded.
        if (ret && mOnComplete != null) {
            mOnComplete.triggerBlock();
        }

        return ret;
    }
}
