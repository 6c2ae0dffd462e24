/*
 * Gets the server's collection state, meaning which monitor types to enable, and exposes it as an
 * RxJava Observable. On each subscription observeState checks whether the stored state has
 * expired. If it has, emitNetworkState builds a request from app and device info, posts it through
 * fetchFromServer, runs judge() on the reply, saves it and emits it. Otherwise emitCachedState
 * emits the stored reply, or a built 404 reply when nothing is stored. Errors sent to the
 * subscriber lead to resubscription as decided by RetryPredicate(3).
 */
package com.nd.pluto.apm.net;

import android.content.Context;

import com.torsavio.smartbaseutils.net.MarsNetException;
import com.torsavio.smartbaseutils.net.RetryPredicate;
import com.torsavio.smartbaseutils.utils.DeviceUtils;
import com.nd.apm.ApmLogger;
import com.nd.apm.PlutoApmConfig;
import com.nd.apm.collect.BaseCollectRequest;
import com.nd.apm.utils.AppInfo2;
import com.nd.pluto.apm.net.req.QueryStateReq;
import com.nd.pluto.apm.net.resp.QueryStateResp;
import com.nd.pluto.apm.state.LoaderStateStore;

import rx.Observable;
import rx.Subscriber;

public class QueryStateFetcher extends BaseCollectRequest<QueryStateResp, QueryStateReq> {

    @Override
    protected QueryStateResp doNet(QueryStateReq request) throws MarsNetException {
        return fetchFromServer(request);
    }

    @Override
    public Observable<QueryStateResp> getObservable(QueryStateReq request) {
        return observeState(request);
    }

    public QueryStateFetcher(Context context, PlutoApmConfig config) {
        super(context, config);
    }

    @Override
    protected String getResourceUri() {
        // The endpoint is the configured server host followed by a fixed path.
        return config.getServerHost() + "/api/collect/status/query";
    }

    protected QueryStateResp fetchFromServer(QueryStateReq req) throws MarsNetException {
        return post(req);
    }

    public Observable<QueryStateResp> observeState(final QueryStateReq req) {
        return Observable.create(new Observable.OnSubscribe<QueryStateResp>() {
            @Override
            public void call(Subscriber<? super QueryStateResp> subscriber) {
                // The cache-or-network choice is made inside the subscribe call, so every
                // subscription, including each retry, checks expiry again.
                if (LoaderStateStore.isExpired(QueryStateFetcher.this.context)) {
                    ApmLogger.logVerbose("QueryState --> get by network");
                    emitNetworkState(subscriber);
                } else {
                    ApmLogger.logVerbose("QueryState --> get by cache");
                    emitCachedState(subscriber);
                }
                subscriber.onCompleted();
            }
        }).retry(new RetryPredicate(3));
    }

    private void emitCachedState(Subscriber<? super QueryStateResp> subscriber) {
        QueryStateResp resp = LoaderStateStore.load(context);
        // With nothing stored, the subscriber still gets a value rather than an error.
        if (resp == null) {
            resp = new QueryStateResp();
            // A code of 404 makes isRegistered() false, and because it is above zero, judge()
            // fills in the default monitor types.
            resp.setError_code(404);
            resp.setMessage("");
            resp.setSuccess(false);
            resp.judge();
            subscriber.onNext(resp);

        } else {
            resp.judge();
            subscriber.onNext(resp);
        }
    }

    private void emitNetworkState(Subscriber<? super QueryStateResp> subscriber) {
        QueryStateReq req = new QueryStateReq();
        req.setApp_version(AppInfo2.getVersionName(context));
        req.setClient_id(AppInfo2.getChannel(context));
        req.setIs_root(DeviceUtils.isRooted());
        try {
            QueryStateResp resp = fetchFromServer(req);
            ApmLogger.logVerbose("server state : " + resp.toString());
            resp.judge();
            // Saved after judge(), so a stored error reply already carries the default types when
            // it is loaded later.
            LoaderStateStore.save(context, resp);
            subscriber.onNext(resp);
        } catch (Exception e) {
            // Any failure of the post, including a MarsNetException, goes to onError, and nothing
            // is saved in that case.
            subscriber.onError(
                    e);
        }
    }
}
