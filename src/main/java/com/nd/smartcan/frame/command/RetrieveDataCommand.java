/*
 * Delivers data through a listener instead of a return value: post passes listener, parameters and
 * force flag to CommandHandler, which stores them through the setters and calls execute, which
 * hands them to the subclass's retrieveData. Since needTask is false, this runs on the calling
 * thread with no task, and execute always returns null.
 */
package com.nd.smartcan.frame.command;

import com.nd.smartcan.commons.util.logger.Logger;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 数据获取的 Command，数据返回给接口参数listener
 *
 */
public abstract class RetrieveDataCommand<L> implements Command<Void> {

    /**
     * 用于数据返回
     */
    protected L mListener;

    protected boolean mForceRetrieve = false;

    protected Map<String, Object> mParam;

    public void setDataRetrieveListener(L listener) {
        this.mListener = listener;
    }

    public void setForceRetrieve(boolean isForce) {
        mForceRetrieve = isForce;
    }

    public void setParam(Map<String, Object> param) {
        this.mParam = param;
    }


    public abstract void retrieveData(L listener, Map<String, Object> param, boolean isForce);


    @Override
    public final Void execute() throws Exception {
        // A null listener is only logged; retrieveData is still called with it.
        if (mListener == null) {
            Logger.e(this.getClass(), "Retrieve listener is null");
        }
        retrieveData(mListener, mParam, mForceRetrieve);
        return null;
    }

    public void nextPage(L listener) {
        Logger.e(this.getClass(), "no implement for nextPage, please check!");
    }

    public void post(L listener, Map<String, Object> param, boolean forceRetrieve){
        CommandHandler.postCommand(this, listener,param,forceRetrieve);
    }

    @Override
    public void cancel() {
        Logger.w("Command", "unsupported operation!!");
    }

    @Override
    public Executor getExecutor() {
        return null;
    }

    @Override
    public boolean needTask() {
        return false;
    }

}
