package com.nd.smartcan.frame.dao;

/** Results of a read as strings, for script bridges. */
public interface IJSDataRetrieveListener {
    void onCacheDataRetrieve(String data, String appendData, boolean isLast);

    void onServerDataRetrieve(String data, String appendData);

    void done();

    void onException(Exception exception);
}
