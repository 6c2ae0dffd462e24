/*
 * A deprecated BaseHermesApp variant. Subclasses must supply the request manager through
 * createRequestManager. It also offers static helpers to check readiness and to tear the app down.
 */
package com.nd.hy.android.hermes.frame;

import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.hermes.frame.service.RequestManager;

/**
 * Hermes APP 样板类
 *
 * @deprecated 推荐使用 {@link BaseHermesApp}
 */
@Deprecated
@SuppressWarnings("all")
public abstract class HermesApp extends BaseHermesApp {


    @Override
    protected final RequestManager getRequestManager() {
        return this.createRequestManager();
    }

    protected abstract RequestManager createRequestManager();

    /**
     * @return APP是否准备就绪了
     */
    public static boolean isAppReady() {
        return AppContextHolder.isReady();
    }

    /**
     * 销毁
     */
    public static void terminate() {
        // Shuts down and kills the process only when the held Context is a BaseHermesApp.
        BaseHermesApp.destroyApp();
    }

}
