package com.nd.smartcan.frame.smtDao;

import com.nd.smartcan.core.restful.ResourceException;

/** Result of an asynchronous DAO call. */
public interface ICallback {
    void onResponse(ICall call, DaoResponse response);

    void onFailure(ICall call, ResourceException e);
}
