/*
 * Drives app start-up. initialize first runs the context setup (setUpContext, then
 * setUpWithManager, then AppComponents.setUp) on the calling thread and times it. It then starts a
 * background task that runs initCore and the subclass hook onInitBackground. Whether or not that
 * task succeeds, it then posts the ready event, sets the ready flag and starts a second background
 * task for onPostInit. shutdown calls the subclass hook before releasing components, and kill ends
 * the process.
 */
package com.nd.hy.android.hermes.frame;

import android.content.Context;

import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.util.SafeAsyncTask2;
import com.nd.hy.android.commons.util.time.StepTimer;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.hermes.frame.base.HermesLogger;
import com.nd.hy.android.hermes.frame.service.RequestManager;

/**
 * 程序启动器
 */

public abstract class AppInitializer  {


    /**
     * Static, so every AppInitializer instance shares one AppComponents and its run-once flags.
     */
    private static AppComponents components = new AppComponents();

    /**
     * 开始初始化
     *
     * @param customContext 自定义Context
     */
    final void startInit(final Context customContext) {
        setUpContext(customContext);
    }

    /**
     * 开始APP初始化
     */
    public void initialize(final Context customContext) {



        // Only the context setup is timed; the background work started next is not counted in
        // life.
        long life = StepTimer.measureRunTime(() -> startInit(customContext));


        //在后台线程中执行初始化数据
        initInBackground();



        // Above 10 ms (for example 15) the time is logged at error level; 10 ms or less is logged
        // at debug level.
        if (life > 10) {
            HermesLogger.E.print("onInitialize cost time(ms): " + life);
        } else {
            HermesLogger.D.print("onInitialize cost time(ms): " + life);
        }
    }

    /**
     * 在后台执行初始化
     */
    private void initInBackground() {
        new SafeAsyncTask2<Void>() {

            @Override
            public Void call() throws Exception {
                components.initCore();
                //执行子类的后台初始化
                onInitBackground();
                return null;
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                HermesLogger.E.print(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Runs after call whether it returned or threw, so the ready event, the ready flag
                // and post-init still happen if initCore or onInitBackground fails.
                super.onFinally();
                //通知全局init事件
                EventBus2.post("sGlobalEventApplicationIsReady");
                AppContextHolder.setReady(true);
                postInit();
            }
        }.execute();
    }



    /**
     * 后期初始化
     */
    private void postInit() {
        // Post-init runs in its own background task, started only after the ready flag is set.
        new SafeAsyncTask2<Void>() {
            @Override
            public Void call() throws Exception {
                onPostInit();
                return null;
            }
        }.execute();
    }

    /**
     * 后台初始化
     */
    protected abstract void onInitBackground();

    /**
     * 安装默认的Context
     */
    protected void setUpContext(Context customContext) {
        // By default the request manager is null; subclasses override this method to supply one.
        setUpWithManager(customContext, null);
    }

    /**
     * 设置Context与请求管理器
     *
     * @param appContext     APP Context
     * @param requestManager 请求管理器
     */
    protected void setUpWithManager(Context appContext, RequestManager requestManager) {
        components.setUp(appContext, requestManager);
    }

    /**
     * 放在{@link android.app.Application#onCreate()}后的操作
     * 一般此处执行一些初始化的调用操作
     */
    protected void onPostInit() {

    }


    /**
     * 关闭APP所有服务
     */
    public void shutdown() {
        // The subclass hook runs while the components are still available, before destroyCore
        // releases them.
        onShutdown();
        components.destroyCore();
    }

    protected abstract void onShutdown();

    /**
     * 杀死进程
     */
    public void kill() {
        // killProcess is static, so this call does not depend on the components' state.
        components.killProcess();
    }
}
