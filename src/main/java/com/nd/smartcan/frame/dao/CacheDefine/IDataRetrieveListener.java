package com.nd.smartcan.frame.dao.CacheDefine;

import android.os.Handler;

/** Results of a detail read: cached data first, then the server's, then done (or an error). */
public interface IDataRetrieveListener<T> {
    void onCacheDataRetrieve(T data, boolean isLast);

    void onServerDataRetrieve(T data);

    void done();

    void onException(Exception exception);

    /** The handler to call back on; null leaves the thread to the data layer. */
    Handler getCallBackLooperHandler();
}
