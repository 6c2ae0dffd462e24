package com.nd.smartcan.frame.dao.CacheDefine;

import android.os.Handler;

import java.util.List;
import java.util.Map;

/** Results of a list read: cached pages first, then the server's, then done (or an error). */
public interface IListDataRetrieveListener<T> {
    void onCacheDataRetrieve(List<T> datas, Map<String, Object> appendData, boolean isDone);

    void onServerDataRetrieve(List<T> datas, Map<String, Object> appendData);

    void done();

    void onException(Exception exception);

    /** The handler to call back on; null leaves the thread to the data layer. */
    Handler getCallBackLooperHandler();
}
