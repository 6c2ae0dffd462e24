/*
 * A list data source that pages through stored pending requests of one API and reference type.
 * Only nextPageWithCompletion does work: it advances mPage, loads that page through
 * listPendingJobPage, reads the total through total(), sets the page data on the result and adds
 * it to the combined result. The other retrieve and page methods do nothing or return null.
 */
package com.nd.smartcan.datalayer.pending;

import com.nd.smartcan.datalayer.DataSourceBase;
import com.nd.smartcan.datalayer.ListMapResult;
import com.nd.smartcan.datalayer.cache.Api;
import com.nd.smartcan.datalayer.exception.SdkException;
import com.nd.smartcan.datalayer.interfaces.IDataResult;
import com.nd.smartcan.datalayer.interfaces.IDataSource;
import com.nd.smartcan.datalayer.manager.SdkManager;

import java.util.Map;

/**
 * 这个是待发送数据的特殊数据源，自成一个体系
 */
public class PendingRequestDataSource extends DataSourceBase {
    
    /**
     * Built with the API and reference type, so every listing and count is filtered by both.
     */
    private PendingRequest mPendingRequest;
    
    public PendingRequestDataSource(Api pendingApi, String requestType) {
        mPendingRequest = PendingRequest.initWithApi(pendingApi, requestType);
    }
    
    @Override
    public void applyParam(Map<String, Object> param) {
    }
    
    @Override
    public boolean haveNextPage() {
        
        return false;
    }
    
    @Override
    public void retrieveDataAsync(final IDataSource.IDataSourceRetrieveListener listener, boolean isBackgroundLoad) {
    }
    
    @Override
    public void nextPageAsync(IDataSource.IDataSourceRetrieveListener listener) {
    }
    
    @Override
    public IDataResult retrieveData(boolean isBackgroundLoad) throws SdkException {
        return null;
    }
    
    @Override
    public IDataResult nextPage(boolean isBackgroundLoad) throws SdkException {
        return null;
    }
    
    @Override
    public void nextPageWithCompletion(IDataSource.IDataSourceComplete completion) {
        // The page counter is advanced before the query, so each call loads the page after the
        // previous one.
        mPage += 1;
        int tempPage = mPage;
        int pageSize = mPageSize;
        
        int total = getTotalCount();
        mResult = nextPage(mPage);
        mResult.setTotal(total);
        mResult.setPage(tempPage);
        mResult.setPageSize(pageSize);
        mResult.setHasNextSource(false);
        mResult.setAlias(mAlias);
        
        //小于记录总数则表示当前数据源还有数据可载入
        if (total > ((tempPage + 1) * pageSize)) {
            mResult.setCanLoadMoreInCurrentDs(true);
        } else {
            mResult.setCanLoadMoreInCurrentDs(false);
        }
        
      //将获取到的数据加入到全局结果集
        addToAllResult(mResult);
        
        if (completion != null) {
            completion.completion(this);
        }
        
    }
    
    //单纯用来分页查询后续本地待发送的数据
    protected ListMapResult nextPage(int page) {
        return SdkManager.sharedManager()
                .DataSourceFactory().makeListResult(mPendingRequest.listPendingJobPage(page, mPageSize), true);
    }
    
    /**
     * Counts only rows matching the API and the PendingRequest's current reference type.
     */
    protected int getTotalCount() {

        return mPendingRequest.total();
    }
    
}
