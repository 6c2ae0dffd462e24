/*
 * Contract for sync strategies: two ways to notify a Handler, through a returned thread or
 * synchronously, plus Rx observables for config sync and system state checks.
 */
package com.nd.pluto.apm.sync;

import android.content.Context;
import android.os.Handler;

import com.nd.apm.PlutoApmConfig;
import com.nd.pluto.apm.net.resp.QueryStateResp;

import rx.Observable;

public abstract class StateSyncer {

    /**
     * 创建用于通知Handler的线程
     */
    public abstract Thread createThread(int messageWhat, Handler handler);

    /**
     * 同步通知Handler
     */
    public abstract void notifyHandler(int messageWhat, Handler handler);

    /**
     * 配置同步
     */
    public abstract Observable<Void> syncConfig();

    /**
     * 获取系统状态
     */
    public abstract Observable<QueryStateResp> checkSystem(Context activity, PlutoApmConfig config);

}
