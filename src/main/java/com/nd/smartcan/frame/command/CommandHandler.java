/*
 * Runs commands in one of two ways: a data-retrieving command gets its listener, parameters and
 * force flag set and runs in place, while a general command runs directly if it needs no task, or
 * else is wrapped in a SafeAsyncTask that reports to a CommandCallback. The executor comes from
 * the handle policy first, then from the command. Commands implementing IExecuteTask receive the
 * started task so they can cancel it.
 */
package com.nd.smartcan.frame.command;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.command.policy.HandlePolicy;
import com.nd.smartcan.frame.command.policy.HandlePolicyImpl;
import com.nd.smartcan.frame.util.SafeAsyncTask;

import java.util.Map;
import java.util.concurrent.Executor;

public final class CommandHandler {
    private static final String TAG = "CommandHandler";

    /**
     * Private constructor, so only the static postCommand methods are used.
     */
    private CommandHandler(){

    }

    /**
     * 执行数据获取 Command {@link RetrieveDataCommand}
     * @param command 通用Command
     * @param listener 数据回调
     * @param param 请求参数
     * @param forceRetrieve 本地数据，若有本地数据，是否强制远程请求
     */
    public static <L> void postCommand(RetrieveDataCommand<L> command, L listener, Map<String, Object> param, boolean forceRetrieve){

        // The setters must run before execute, which reads these fields; an exception from any
        // step is logged as a warning and not rethrown.
        try {
            command.setForceRetrieve(forceRetrieve);
            command.setDataRetrieveListener(listener);
            command.setParam(param);
            command.execute();

        } catch (Exception e) {
            Logger.w(TAG, "postCommand:" + e.getMessage());
        }
    }

    public static <T> void postCommand(final Command<T> command, final CommandCallback<T> callback){
        postCommand(command, callback, null);
    }

    /**
     * 执行通用的Command {@link Command}
     */
    public static <T> void postCommand(final Command<T> command, final CommandCallback<T> callback, HandlePolicy handlePolicy){

        if (handlePolicy == null) {
            // With no policy given, HandlePolicyImpl.REQUEST decides the executor.
            handlePolicy = HandlePolicyImpl.REQUEST;
        }

        // In this branch the callback is never called: the value from execute is dropped and
        // exceptions are only logged.
        if (!command.needTask()){
            try {
                command.execute();
            } catch (Exception e) {
                Logger.w(TAG, "postCommand:" + e.getMessage());
            }
        }else{
            SafeAsyncTask<T> safeTask = new SafeAsyncTask<T>() {
                @Override
                public T call() throws Exception {
                    return command.execute();
                }

                @Override
                protected void onSuccess(T t) throws Exception {
                    super.onSuccess(t);
                    callback.onSuccess(t);
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    callback.onFail(e);
                }


            };

            // A null executor from the policy falls back to the command's own; if both are null,
            // executor is not called and the task keeps its default.
            Executor executor = handlePolicy.getExecutor();
            if(executor == null) {
                executor = command.getExecutor();
            }
            if (executor != null) {
                safeTask.executor(executor);
            }

            safeTask.execute();
            // The task is handed over after it has started, which lets RequestCommand.cancel reach
            // it.
            if (command instanceof IExecuteTask){
                ((IExecuteTask) command).beginTask(safeTask);
            }

        }



    }
}
