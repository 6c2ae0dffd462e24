/*
 * Adapts BaseCommand to the asynchronous path of CommandHandler: needTask returns true, so post
 * always wraps execute in a task, and the task received through beginTask is kept so cancel can
 * stop it.
 */
package com.nd.smartcan.frame.command;

import com.nd.smartcan.frame.command.policy.HandlePolicy;
import com.nd.smartcan.frame.util.SafeAsyncTask;

/**
 * 异步任务 Command
 *
 */
public abstract class RequestCommand<T> extends BaseCommand<T> implements IExecuteTask {

    protected SafeAsyncTask mTask;


    public void post(final CommandCallback<T> callback){
        post(callback, null);
    }

    public void post(final CommandCallback<T> callback, HandlePolicy handlePolicy){
        CommandHandler.postCommand(this, callback, handlePolicy);
    }

    @Override
    public void cancel() {
        // Before post has run there is no task, so cancel does nothing.
        if(mTask == null){
            return;
        }
        mTask.cancel(true);
    }


    @Override
    public void beginTask(SafeAsyncTask task) {
        mTask = task;
    }

    @Override
    public boolean needTask() {
        return true;
    }


}
