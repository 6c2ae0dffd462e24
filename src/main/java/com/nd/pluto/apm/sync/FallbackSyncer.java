/*
 * StateSyncer for the degraded path: it builds a LoaderManager2 and posts it to the handler,
 * either from a new MessageThread or on the caller's thread. Its config sync and system check both
 * fail at once with an error.
 */
package com.nd.pluto.apm.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nd.apm.PlutoApmConfig;
import com.nd.pluto.apm.LoaderManager2;
import com.nd.pluto.apm.net.resp.QueryStateResp;

import rx.Observable;

/**
 * 降级方案：不做配置同步与状态查询
 */
public class FallbackSyncer extends StateSyncer {

    @Override
    public Thread createThread(int messageWhat, Handler handler) {
        return new MessageThread(messageWhat, handler);
    }

    @Override
    public void notifyHandler(int messageWhat, Handler handler) {
        LoaderManager2 loaderManager = new LoaderManager2(); //加载Manager类
        // The manager travels as the message's obj, under the what value given by the caller.
        Message msg = handler.obtainMessage(messageWhat, loaderManager);//通知
        handler.sendMessage(msg);
    }

    @Override
    public Observable<Void> syncConfig() {
        return Observable.error(new Exception(getClass().getSimpleName() + " syncConfig : No need for this operation"));
    }

    @Override
    public Observable<QueryStateResp> checkSystem(Context activity, PlutoApmConfig config) {
        return Observable.error(new Exception(getClass().getSimpleName() + " checkSystem : No need for this operation"));
    }
}
