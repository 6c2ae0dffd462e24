/*
 * Declares one source of records read page by page: paging settings (page size, last-page
 * condition), the latest result and an accumulated allResult, bound arguments, options and a
 * script converter. Reads come either synchronously (retrieveData, nextPage, which throw
 * SdkException) or asynchronously through IDataSourceRetrieveListener, whose callbacks keep cache
 * data, server data and the end of the read apart.
 */
package com.nd.smartcan.datalayer.interfaces;

import com.nd.smartcan.datalayer.exception.SdkException;

import java.util.Map;

/** One source of records (server, cache, database, list) read page by page. */
public interface IDataSource {
    int getLastPageCondition();
    void setLastPageCondition(int mLastPageCondition);
    void setPageSize(int pageSize);
    int getPageSize();
    int getPage();
    void setAlias(Map<String, String> map);
    void setActionField(Map<String, String> map);
    IDataResult result();
    IDataResult allResult();
    void addToAllResult(IDataResult result);
    void bindArgument(String argument, Object object);
    void reset();
    void setJsConvertorFile(String file);
    void setJsContext(Object context);
    String getJsConvertorFile();
    Object getJsContext();
    boolean hasRefreshResult();
    void useRefreshResult();
    void bindData(Map<String,String> dict, String ... path);
    void setRawDefine(Map<String, Object> define);
    void setOptions(Map<String, Object> options);
    Map<String, Object> getOptions();
    void clearOptions();
    void applyParam(Map<String, Object> params);
    boolean cacheExpire();
    void cancel();

    /**
     * The synchronous read returns the result or throws SdkException; the asynchronous form below
     * reports through the listener instead.
     */
    IDataResult retrieveData(boolean forceRequest) throws SdkException;

    void retrieveDataAsync(IDataSourceRetrieveListener listener, boolean forceRequest);

    /**
     * Paging onward is offered in three forms: synchronous nextPage, nextPageAsync with a retrieve
     * listener, and nextPageWithCompletion with a plain completion callback.
     */
    boolean haveNextPage();

    IDataResult nextPage(boolean forceRequest) throws SdkException;

    void nextPageAsync(IDataSourceRetrieveListener listener);

    void nextPageWithCompletion(IDataSourceComplete complete);

    /** Results of one source: from the server, from the cache, and the end. */
    interface IDataSourceRetrieveListener {
        /**
         * Each data callback passes the source, its result and an SdkException; the cache callback
         * adds isFinish.
         */
        void onServerDataRetrieve(IDataSource ds, IDataResult dataResult, SdkException exception);

        void onCacheDataRetrieve(IDataSource ds, IDataResult dataResult, boolean isFinish, SdkException exception);

        void done(IDataSource ds);
    }

    /** Called when the next page is in. */
    interface IDataSourceComplete {
        void completion(IDataSource ds);
    }
}
