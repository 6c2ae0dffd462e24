package com.nd.hy.android.download.core.service.task.base;

/**
 * Callbacks in the order run() invokes them.
 */
interface TaskCallbacks {

    /**
     * 准备工作: 任务前, 启动通知
     */
    public void onStart();

    /**
     * 任务执行部分
     *
     * @throws Exception
     */
    public void execute() throws Exception;

    /**
     * 任务完成通知, 是执行顺序的最后一步
     */
    public void onFinish();

    /**
     * 任务出错通知
     */
    public void onError(Throwable throwable);
}
