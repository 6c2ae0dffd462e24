/*
 * Holds the app-wide setup and teardown steps. setUp stores the Context and passes the request
 * manager to ActionHandler. initCore then reads that stored Context to start network-state
 * tracking and the ActiveAndroid database. destroyCore stops time correction, disposes the
 * database, unregisters network tracking and destroys pages. setUp must run first, because both
 * later methods read the Context it stores. Two flags let initCore and destroyCore each do their
 * work at most once per instance.
 */
package com.nd.hy.android.hermes.frame;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.nd.hy.android.commons.time.TimeCorrector;
import com.nd.hy.android.commons.util.net.NetStateManager;
import com.nd.hy.android.commons.util.time.StepTimer;
import com.nd.hy.android.hermes.frame.action.ActionHandler;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.hermes.frame.base.PageManager;
import com.nd.hy.android.hermes.frame.service.RequestManager;

/**
 * App所有组件
 */
@SuppressWarnings("all")
public class AppComponents{




    /**是否已经初始化*/
    private boolean initialized = false;

    /**当前程序是否已经通知销毁*/
    private boolean destroyed = false;

    /**
     * 装载Context与请求管理器
     * @param appContext 定制Context
     * @param requestManager 请求管理器
     */
    public void setUp(Context appContext, RequestManager requestManager) {
        AppContextHolder.setContext(appContext);
        ActionHandler.INSTANCE.init(requestManager);
    }

    /**
     * 初始化各组件
     */
    public synchronized void initCore() {
        // A repeat call returns here, so the components are not initialized a second time.
        if (this.initialized) {
            return;
        }
        // logLap logs how long each init step took.
        StepTimer timer = new StepTimer();
        Context appContext = AppContextHolder.getContext();
        NetStateManager.init(appContext);
        timer.logLap("NetStateManager init");
        ActiveAndroid.initialize(appContext);
        timer.logLap("ActiveAndroid init");
        this.initialized = true;
    }

    /**
     * 释放各组件
     */
    public synchronized void destroyCore() {
        if (this.destroyed) {
            return;
        }
        TimeCorrector.stopListening();

        ActiveAndroid.dispose();

        // Unregisters with the same held Context that initCore passed to NetStateManager.init.
        NetStateManager.unregister(AppContextHolder.getContext());

        PageManager.INSTANCE.destroy();

        this.destroyed = true;
    }


    /**
     * 杀死ROM 当前应用程序
     */
    public static void killProcess() {

        // Static, so it works without any instance having been set up.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
