package com.nd.smartcan.frame.command;

import com.nd.smartcan.frame.util.SafeAsyncTask;

/** A command that is told the task that runs it (so it can cancel it). */
public interface IExecuteTask {
    void beginTask(SafeAsyncTask task);
}
