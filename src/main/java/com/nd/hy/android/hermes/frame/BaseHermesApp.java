package com.nd.hy.android.hermes.frame;

import android.app.Application;
import android.content.Context;

import com.nd.hy.android.commons.time.TimeCorrector;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.hermes.frame.service.RequestManager;

/**
 * 基础Application
 * <li/>推荐使用
 *
 */
public abstract class BaseHermesApp extends Application {


    /**
     * app 初始化器
     */

    private AppInitializer initializer = new AppInitializer() {
        @Override
        protected void setUpContext(Context appContext) {
            // Installs the subclass request manager in place of the null default.
            super.setUpWithManager(appContext, getRequestManager());
        }

        @Override
        protected void onInitBackground() {
            // The background-init hook calls onShutdown, so subclasses get their background
            // initialization through that method.
            BaseHermesApp.this.onShutdown();
        }

        @Override
        protected void onPostInit() {
            super.onPostInit();
            // After the default post-init step, server time correction is started off the main
            // thread, then the subclass's post-init work runs.
            initTiming();
            BaseHermesApp.this.onPostInit();
        }

        @Override
        protected void onShutdown() {
            BaseHermesApp.this.onKill();
        }


    };

    /**
     * ND HERMES 提供的Application 样板类
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        initializer.initialize(this);
    }

    /**
     * 在初始化完成后执行的事务
     */
    protected void onPostInit() {

    }

    /**
     * 获取请求的管理器
     */
    protected RequestManager getRequestManager() {
        // Null by default, so ActionHandler is initialized without a request manager unless a
        // subclass overrides this.
        return null;
    }

    /**
     * 初始化服务器校时
     */
    protected void initTiming() {
        TimeCorrector.init(this);
    }

    /**
     * 销毁整个Application
     */
    public static void destroyApp() {
        // Only acts when the holder context is this Application; the process is killed after
        // components are released.
        Context context = AppContextHolder.getContext();
        if (context instanceof BaseHermesApp) {
            BaseHermesApp baseHermesApp = (BaseHermesApp) context;
            if (baseHermesApp.initializer != null) {
                baseHermesApp.initializer.shutdown();
                baseHermesApp.initializer.kill();
            }
        }
    }


    /**
     * 在后台线程初始化时回调
     */
    protected abstract void onShutdown();

    /**
     * 关闭时回调(该方法可为空)
     */
    protected abstract void onKill();

}
