/*
 * Pages through rows cached for one Api, filtered by a where-clause template whose placeholders
 * are filled from the bound arguments. Every retrieve increments mPage and queries that page
 * through CacheProxyResult.listResultWithCondition. makeResult wraps the rows into mResult with
 * total, page and load-more flags before adding it to the accumulated results. The async path does
 * the same on a new thread. It then sets mHaveNextPage from the size of the page just read, which
 * is what haveNextPage reports.
 */
package com.nd.smartcan.datalayer.cache;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.DataSourceBase;
import com.nd.smartcan.datalayer.db.DbDataSource;
import com.nd.smartcan.datalayer.exception.SdkException;
import com.nd.smartcan.datalayer.interfaces.IDataResult;
import com.nd.smartcan.datalayer.interfaces.IDataSource;

public class CacheProxySearchResultDataSource extends DataSourceBase {
    private Api mApi;
    private String mWc;
    private boolean mMemberRestrict;

    public CacheProxySearchResultDataSource(Api apiNs, String wc, boolean memberRestrict) {
        this.mApi = apiNs;
        this.mWc = wc;
        this.mMemberRestrict = memberRestrict;
    }

    @Override
    public void nextPageWithCompletion(IDataSource.IDataSourceComplete completion) {
        this.mPage ++;
        this.makeResult(this.nextPage(mPage));
        if (completion != null) {
            completion.completion(this);
        }
    }

    protected CacheProxyResult nextPage(int page) {
        // Arguments are substituted on every call, so bindings made between pages take effect on
        // the next query.
        String where = DbDataSource.replaceArgument(this.mBindParam, mWc);
        return CacheProxyResult.listResultWithCondition(
                where, this.mApi, this.mMemberRestrict,
                page, this.getPageSize(), CacheProxyDb.instance());
    }

    private void makeResult(CacheProxyResult listResult) {
        this.mResult = listResult.makeDataResultFromList();

        int total = listResult.totalRows();
        this.mResult.setTotal(total);
        this.mResult.setPage(this.mPage);
        this.mResult.setPageSize(this.mPageSize);
        // This source never chains to another one.
        this.mResult.setHasNextSource(false);
        this.mResult.setAlias(this.mAlias);
        this.mResult.setActionField(this.mActionField);

        // Example: page size 20 and total 35; page 0 gives 20 < 35, so more can load, while page 1
        // gives 40 >= 35, so it stops.
        if ((this.mPage + 1) * this.mPageSize >= total) {
            Logger.i(this.getClass(), "nextPage pagesize=" + this.mPageSize +
                    " count=" + listResult.count() + " total=" + total + " can't load more.");
            this.mResult.setCanLoadMoreInCurrentDs(false);
        } else {
            Logger.i(this.getClass(), "nextPage pagesize=" + this.mPageSize +
                    " count=" + listResult.count() + " total=" + total + " can load more.");
            this.mResult.setCanLoadMoreInCurrentDs(true);
        }

        // Each page is appended, so allResult grows with every retrieve.
        this.addToAllResult(this.mResult);
    }

    @Override
    public IDataResult retrieveData(boolean forceRequest) throws SdkException {
        this.mPage ++;
        this.makeResult(this.nextPage(mPage));
        return mResult;
    }

    @Override
    public void retrieveDataAsync(final IDataSource.IDataSourceRetrieveListener listener, boolean forceRequest) {
        // The forceRequest argument is not used, and the listener is called on this new thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Errors are dropped. The listener still gets the previous mResult; if no page
                    // has been read yet, only done is called.
                    retrieveData(true);
                } catch (Exception e) {
                    Logger.i(CacheProxySearchResultDataSource.class, "retrieveDataAsync failed: " + e);
                    if (mResult == null) {
                        mHaveNextPage = false;
                        listener.done(CacheProxySearchResultDataSource.this);
                        return;
                    }
                }
                // Unlike the total-based flag in makeResult, this only compares the page's item
                // count with the page size, so a last page of exactly pageSize rows still reports
                // a next page.
                if (mResult.allItems().size() < getPageSize()) {
                    mHaveNextPage = false;
                } else {
                    mHaveNextPage = true;
                }
                listener.onCacheDataRetrieve(CacheProxySearchResultDataSource.this, mResult, false, null);
                listener.done(CacheProxySearchResultDataSource.this);
            }
        }.start();
    }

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
        return this.mHaveNextPage;
    }
}
