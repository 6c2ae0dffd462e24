/*
 * Wraps a cache proxy source and a local search source so that reads first pull an increment from
 * the server into the cache and then serve pages from the cached rows. The first read, the one
 * whose increment of the shared mPage counter brings it to 0, calls mCacheProxyDs.nextPage(null),
 * logs how the increment ended, and only then hands over to mSearchDs. Later reads go straight to
 * mSearchDs. The increment outcome is only logged, so a connection failure still lets the search
 * source serve whatever the cache already holds. Page size is pushed to both wrapped sources;
 * results and next-page state come from mSearchDs.
 */
package com.nd.smartcan.datalayer.cache;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.DataSourceBase;
import com.nd.smartcan.datalayer.exception.SdkException;
import com.nd.smartcan.datalayer.interfaces.IDataResult;
import com.nd.smartcan.datalayer.interfaces.IDataSource;

import java.util.Map;

/**
 * 增量缓存字典
 */
public class CacheProxyIncrementDataSource extends DataSourceBase {

    /**
     * Fetches increments from the server into the cache; it only receives bound arguments, the
     * page size and the first-read sync call.
     */
    private CacheProxyDataSource mCacheProxyDs;
    /**
     * Built with an empty where clause and member restriction off; it supplies every result and
     * page flag this class returns.
     */
    private CacheProxySearchResultDataSource mSearchDs;

    public CacheProxyIncrementDataSource(
            CacheProxyDataSource cpds, Api apiNs) {
        this.mCacheProxyDs = cpds;
        this.mSearchDs = new CacheProxySearchResultDataSource(apiNs, "", false);
    }

    @Override
    public void setPageSize(int pageSize) {
        super.setPageSize(pageSize);
        this.mSearchDs.setPageSize(pageSize);
        this.mCacheProxyDs.setPageSize(pageSize);
    }

    @Override
    public void setAlias(Map<String, String> alias) {
        super.setAlias(alias);
        this.mSearchDs.setAlias(alias);
    }

    @Override
    public void setActionField(Map<String, String> actionField) {
        super.setActionField(actionField);
        this.mSearchDs.setActionField(actionField);
    }

    @Override
    public synchronized IDataResult result() {
        return this.mSearchDs.result();
    }

    @Override
    public IDataResult allResult() {
        return this.mSearchDs.allResult();
    }

    /**
     * Arguments go to the cache proxy only; the search source's empty where clause has no
     * placeholders to fill.
     */
    @Override
    public void bindArgument(String name, Object value) {
        this.mCacheProxyDs.bindArgument(name, value);
    }

    @Override
    public void nextPageWithCompletion(final IDataSource.IDataSourceComplete completion) {
        // Shared with retrieveData and retrieveDataAsync, so whichever of the three brings the
        // counter to 0 triggers the increment pass.
        this.mPage ++;
        if (this.mPage == 0) {
            // The increment request runs on a new thread so the caller is not blocked; the
            // completion then fires from the search source on that thread, after the increment has
            // ended.
            new Thread() {
                @Override
                public void run() {
                    CacheProxyResult result = mCacheProxyDs.nextPage(null);
                    if (result.getRequestStat() == CacheProxyResult.RequestStat.incrementFinish) {
                        Logger.i(this.getClass(), "increment finish");
                    } else if (result.getRequestStat() == CacheProxyResult.RequestStat.connectFailed) {
                        Logger.i(this.getClass(), "connect failed, increment not finish");
                    } else {
                        Logger.i(this.getClass(), "unknown failed, increment not finish");
                    }

                    mSearchDs.nextPageWithCompletion(completion);
                }
            }.start();
        } else {
            this.mSearchDs.nextPageWithCompletion(completion);
        }
    }

    @Override
    public IDataResult retrieveData(boolean forceRequest)
            throws SdkException {
        this.mPage ++;
        if (this.mPage == 0) {
            CacheProxyResult result = this.mCacheProxyDs.nextPage(null);
            if (result.getRequestStat() == CacheProxyResult.RequestStat.incrementFinish) {
                Logger.i(this.getClass(), "increment finish");
            } else if (result.getRequestStat() == CacheProxyResult.RequestStat.connectFailed) {
                Logger.i(this.getClass(), "connect failed, increment not finish");
            } else {
                Logger.i(this.getClass(), "unknown failed, increment not finish");
            }
        }
        return this.mSearchDs.retrieveData(forceRequest);
    }

    @Override
    public void retrieveDataAsync(
            final IDataSource.IDataSourceRetrieveListener listener, final boolean forceRequest) {
        this.mPage ++;
        if (this.mPage == 0) {
            new Thread() {
                @Override
                public void run() {
                    CacheProxyResult result = mCacheProxyDs.nextPage(null);
                    if (result.getRequestStat() == CacheProxyResult.RequestStat.incrementFinish) {
                        Logger.i(this.getClass(), "increment finish");
                    } else if (result.getRequestStat() == CacheProxyResult.RequestStat.connectFailed) {
                        Logger.i(this.getClass(), "connect failed, increment not finish");
                    } else {
                        Logger.i(this.getClass(), "unknown failed, increment not finish");
                    }
                    mSearchDs.retrieveDataAsync(listener, forceRequest);
                }
            }.start();
        } else {
            this.mSearchDs.retrieveDataAsync(listener, forceRequest);
        }
    }

    /**
     * Does not use forceRequest and reuses retrieveData, so paging advances the same mPage counter
     * and can trigger the increment pass too.
     */
    @Override
    public IDataResult nextPage(boolean forceRequest) throws SdkException {
        return this.retrieveData(false);
    }

    @Override
    public void nextPageAsync(IDataSource.IDataSourceRetrieveListener listener) {
        this.retrieveDataAsync(listener, false);
    }

    @Override
    public boolean haveNextPage() {
        return this.mSearchDs.haveNextPage();
    }

}
