/*
 * Contract of one prepared DAO request: execute returns its DaoResponse or throws
 * ResourceException, the flags report execution and cancellation, and Factory makes a call per
 * DaoRequest.
 */
package com.nd.smartcan.frame.smtDao;

import com.nd.smartcan.core.restful.ResourceException;

import java.util.concurrent.Executor;

/** One DAO request made ready to run. */
public interface ICall {
    DaoResponse execute() throws ResourceException;

    boolean isExecuted();

    void cancel();

    boolean isCanceled();

    DaoRequest request();

    Executor getSelfExecutor();

    boolean isAsyncSaveCache();

    interface Factory {
        ICall newCall(DaoRequest request);
    }
}
