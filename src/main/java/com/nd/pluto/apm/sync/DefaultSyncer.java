/*
 * StateSyncer whose thread and synchronous notify only log an error and never send the handler a
 * message. Its config sync emits a single null at once, and its system check delegates to
 * QueryStateFetcher with a null argument.
 */
package com.nd.pluto.apm.sync;

import android.content.Context;
import android.os.Handler;

import com.nd.apm.ApmLogger;
import com.nd.apm.PlutoApmConfig;
import com.nd.pluto.apm.net.QueryStateFetcher;
import com.nd.pluto.apm.net.resp.QueryStateResp;

import rx.Observable;

public class DefaultSyncer extends StateSyncer {


    @Override
    public Thread createThread(int messageWhat, Handler handler) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                ApmLogger.logError(" RunningState findQcManagerByAsync : already constructed...");
            }
        });
    }

    @Override
    public void notifyHandler(int messageWhat, Handler handler) {
        ApmLogger.logError(" RunningState findQcManagerBySync : already constructed...");
    }

    @Override
    public Observable<Void> syncConfig() {
        // Emits one null item and completes, so subscribers go straight on to their next step.
        return Observable.just(null);
    }

    @Override
    public Observable<QueryStateResp> checkSystem(Context activity, PlutoApmConfig config) {
        QueryStateFetcher stateFetch = new QueryStateFetcher(activity, config);
        return stateFetch.observeState(null);
    }


}
