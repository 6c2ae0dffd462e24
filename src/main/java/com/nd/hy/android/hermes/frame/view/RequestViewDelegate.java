/*
 * Tracks requests posted to the request manager together with their callbacks, saves and restores
 * them through instance-state bundles, and routes manager results back to the matching callback.
 * submitAction posts an action and stores the request and its callback in a size-bounded LRU
 * cache. The RequestListener methods look the request up, remove it in most cases, and call
 * onSuccess or onFail. On restore, requests come back from a parcelable list and callbacks are
 * rebuilt from their saved classes. dispatchPendingRequests then reattaches to requests that are
 * still running and drops the rest, while dispatchWhenReady holds back the bundle callback until
 * the app-ready bus event when the app is not ready yet.
 */
package com.nd.hy.android.hermes.frame.view;

import android.os.Bundle;
import android.support.v4.util.LruCache;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.nd.hy.android.commons.bus.BusEventListener;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.data.RestoreUtil;
import com.nd.hy.android.hermes.frame.HermesApp;
import com.nd.hy.android.hermes.frame.action.Action;
import com.nd.hy.android.hermes.frame.action.ActionHandler;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.nd.hy.android.hermes.frame.base.Request;
import com.nd.hy.android.hermes.frame.exception.CustomRequestException;
import com.nd.hy.android.hermes.frame.service.RequestManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 管理 Request 请求
 */
public class RequestViewDelegate implements RequestManager.RequestListener {

    /**
     * Capacity read by each constructor, so changing it affects only delegates built afterwards.
     * Past this many pending requests, the least recently used entry is evicted and its callback
     * is no longer found when its result arrives.
     */
    public static int maxCacheSize = 10;

    /**
     * Pending requests keyed to the callback that receives their result. Entries leave on success,
     * on connection or data error, on a final failure, on eviction, or when
     * dispatchPendingRequests finds the request is no longer running.
     */
    protected LruCache<Request, RequestCallback> requestCallbacks;
    private Object owner;
    /**
     * Static, so ids are unique across all delegates in the process; the first id handed out is 1.
     */
    private static final AtomicInteger requestIdCounter = new AtomicInteger();

    /**
     * Set to true once the bundle callback has been delivered, so notifyReady cannot deliver it a
     * second time.
     */
    private boolean appReady = false;
    protected Callback2<Bundle> bundleCallback;
    /**
     * Kept so that registerBus and unregisterBus can detach and reattach the pending app-ready
     * listener across the owner's lifecycle.
     */
    private BusEventListener eventListener;

    public RequestViewDelegate(Object owner, Callback2<Bundle> bundleCallback) {
        this.requestCallbacks = new LruCache<>(maxCacheSize);
        this.owner = owner;
        this.bundleCallback = bundleCallback;
    }


    /**
     * Owner state is loaded first, then the request cache is rebuilt; the cache is emptied even
     * when the bundle is null.
     */
    public void restoreState(Bundle savedInstanceState) {
        RestoreUtil.loadState(savedInstanceState, owner);
        restoreRequests(savedInstanceState);
    }

    public void dispatchWhenReady(final Bundle savedInstanceState) {
        appReady = HermesApp.isAppReady();
        if (appReady) {
            bundleCallback.callback(savedInstanceState);
        } else {
            waitForAppReady(savedInstanceState);
        }
    }

    private void waitForAppReady(final Bundle savedInstanceState) {

        if (appReady) {
            return;
        }

        // The listener unregisters itself after its first event, so the bundle callback is
        // triggered only once by the bus.
        eventListener = new BusEventListener<Object>() {
            @Override
            public void onEvent(String eventType, Object param) {
                notifyReady(savedInstanceState);
                EventBus2.unregisterListener(this);
            }
        };
        EventBus2.registerListener(eventListener, "sGlobalEventApplicationIsReady");
    }

    private void notifyReady(Bundle savedInstanceState) {
        if (!appReady) {
            bundleCallback.callback(savedInstanceState);
            appReady = true;
        }
    }

    private void restoreRequests(Bundle bundle) {
        // Clearing first makes the restored entries replace the current ones rather than mix with
        // them.
        requestCallbacks.evictAll();
        if (bundle != null) {

            List<Request> requestList = bundle.getParcelableArrayList("savedStateRequestList");
            List<RequestCallback> callbackList = null;
            try {
                callbackList = readCallbacks(bundle);
                // Pairs are matched by position. saveCallbacks skips null callbacks, so with 3
                // saved requests and only 2 saved callback classes the sizes differ and nothing is
                // restored.
                if (requestList != null && callbackList != null && requestList.size() == callbackList.size()) {
                    int size = requestList.size();
                    for (int i = 0; i < size; i++) {
                        requestCallbacks.put(requestList.get(i), callbackList.get(i));
                    }
                }
            } catch (IllegalAccessException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (InstantiationException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }


    private void saveRequests(Bundle bundle) {
        ArrayList<Request> requestList = new ArrayList<>();
        ArrayList<RequestCallback> callbackList = new ArrayList<>();

        // The snapshot is a copy, and both lists are filled from the same entry, so index i of
        // each list belongs to one pair.
        Map<Request, RequestCallback> map = requestCallbacks.snapshot();
        for (Map.Entry<Request, RequestCallback> entry : map.entrySet()) {
            requestList.add(entry.getKey());
            callbackList.add(entry.getValue());
        }

        bundle.putParcelableArrayList("savedStateRequestList", requestList);
        saveCallbacks(bundle, callbackList);
    }


    /**
     * Only callback classes are stored, not instances, so state held inside a callback is lost; on
     * restore each class is rebuilt with newInstance.
     */
    private void saveCallbacks(Bundle bundle, List<RequestCallback> callbackList) {
        if (callbackList == null) {
            return;
        }
        ArrayList<Class> callbackClassList = new ArrayList<Class>(callbackList.size());
        for (RequestCallback cb : callbackList) {
            if (cb != null) {
                callbackClassList.add(cb.getClass());
            }
        }
        bundle.putSerializable("savedStateRequestCallbackList", callbackClassList);
    }

    private ArrayList<RequestCallback> readCallbacks(Bundle bundle) throws IllegalAccessException, InstantiationException {

        if (bundle == null) {
            return new ArrayList<RequestCallback>();
        }

        ArrayList<RequestCallback> callbackList = new ArrayList<RequestCallback>();
        ArrayList<Class> callbackClassList = (ArrayList<Class>) bundle.getSerializable("savedStateRequestCallbackList");
        for (Class clazz : callbackClassList) {

            // Needs a no-argument constructor that is reachable from here; otherwise
            // InstantiationException or IllegalAccessException propagates to restoreRequests.
            callbackList.add((RequestCallback) clazz.newInstance());
        }
        return callbackList;
    }


    /**
     * 获取唯一的请求ID
     */
    public static int nextRequestId() {
        return requestIdCounter.addAndGet(1);
    }


    /**
     * If a ready listener is still waiting, it is reattached. When the app became ready in the
     * meantime, the event is delivered directly so the bundle callback is not missed; otherwise
     * the listener is registered again. The owner is registered for bus events in every case.
     */
    public void registerBus() {
        if (eventListener != null && !appReady) {
            EventBus2.unregisterListener(eventListener);
            if (HermesApp.isAppReady()) {
                eventListener.onEvent("sGlobalEventApplicationIsReady", null);
            } else {
                EventBus2.registerListener(eventListener, "sGlobalEventApplicationIsReady");
            }
        }
        EventBus2.register(owner);
    }


    public void dispatchPendingRequests() {
        // Iterating a snapshot allows entries to be removed from the cache inside the loop.
        Set<Map.Entry<Request, RequestCallback>> entries = requestCallbacks.snapshot().entrySet();
        RequestManager requestManager = getRequestManager();
        for (Map.Entry<Request, RequestCallback> entry : entries) {
            Request request = entry.getKey();

            if (requestManager.isRunning(request)) {
                // Reattaching makes results of still-running requests arrive at this delegate
                // again; requests that are not running are detached and their callbacks are never
                // called.
                requestManager.attachListener(this, request);
            } else {

                requestManager.detachListener(this, request);
                requestCallbacks.remove(request);
            }
        }
    }


    public void registerWithManager() {
        // The manager listener is added only when requests are pending; an empty cache skips the
        // call.
        if (requestCallbacks.size() > 0) {
            RequestManager requestManager = getRequestManager();
            requestManager.addListener(this);
        }
    }


    public void saveState(Bundle outState) {
        RestoreUtil.saveState(outState, owner);
        // Requests are written after owner state, in the same order that restoreState reads them
        // back.
        saveRequests(outState);
    }


    public void unregisterBus() {
        if (eventListener != null) {
            EventBus2.unregisterListener(eventListener);
        }

        EventBus2.unregister(owner);
    }


    /**
     * 向Hermes核心提交请求
     */
    public <Result extends Serializable> void submitAction(Action<Result> action, RequestCallback<Result> callback) {

        // The returned Request is the cache key that the listener methods below use to find the
        // callback.
        Request request = ActionHandler.INSTANCE.postAction(action, this);
        requestCallbacks.put(request, callback);
    }


    protected RequestManager getRequestManager() {
        return ActionHandler.INSTANCE.getRequestManager();
    }


    @Override
    public void onRequestSuccess(Request request, Bundle resultData) {
        // The entry is removed before the callback runs, so the request is gone even if onSuccess
        // throws. A result without "bundle-result" is delivered as null.
        RequestCallback requestCallback = requestCallbacks.get(request);
        requestCallbacks.remove(request);
        if (requestCallback != null) {
            if (resultData.containsKey("bundle-result")) {
                requestCallback.onSuccess(resultData.getSerializable("bundle-result"));
            } else {

                requestCallback.onSuccess(null);
            }
        }
    }

    @Override
    public void onRequestConnectionError(Request request, int statusCode) {
        RequestCallback requestCallback = requestCallbacks.get(request);
        requestCallbacks.remove(request);
        if (requestCallback != null) {

            // The status code is not passed on; the callback receives only the CONNECTION type.
            requestCallback.onFail(RequestCallback.ErrorTypeEnum.CONNECTION);
        }
    }

    @Override
    public void onRequestDataError(Request request) {
        RequestCallback requestCallback = requestCallbacks.get(request);
        requestCallbacks.remove(request);
        if (requestCallback != null) {

            requestCallback.onFail(RequestCallback.ErrorTypeEnum.DATA_ERROR);
        }
    }

    @Override
    public void onRequestFailed(Request request, Bundle resultData) {

        // Unlike the other outcomes, the entry is kept unless the failure is final, so a non-final
        // error from a createError override leaves the callback waiting for a later result. The
        // base createError returns null, which selects the default error, and that one is always
        // final.
        RequestCallback requestCallback = requestCallbacks.get(request);

        if (requestCallback != null) {
            RequestFailure error = createError(request, resultData,
                    resultData.getString("message"), getExceptionClass(resultData));

            if (error == null) {

                error = createDefaultError(resultData);
            }

            if (error.isFinal()) {
                requestCallbacks.remove(request);
            }

            requestCallback.onFail(error);
        } else {
            requestCallbacks.remove(request);
        }
    }


    @SuppressWarnings("unchecked")
    private Class<? extends CustomRequestException> getExceptionClass(Bundle resultData) {
        if (resultData.containsKey("exception")) {
            return (Class<? extends CustomRequestException>) resultData.getSerializable("exception");
        }

        return null;
    }


    private RequestFailure createDefaultError(final Bundle resultData) {

        final String errorMessage;

        // Uses the result's "message" if present, otherwise the message of the CUSTOM error type.
        if (resultData != null && resultData.containsKey("message")) {
            errorMessage = resultData.getString("message");
        } else {
            errorMessage = RequestCallback.ErrorTypeEnum.CUSTOM.getMessage();
        }

        final Bundle extras = resultData != null ? resultData : new Bundle();

        return new RequestFailure() {

            private Bundle resultBundle = extras;

            @Override
            public String getMessage() {
                return errorMessage;
            }

            @Override
            public boolean isFinal() {
                return true;
            }
        };
    }

    /**
     * Subclass hook that turns a failure into a custom RequestFailure and decides whether it is
     * final. errorType receives the "message" string from the result bundle, and returning null
     * selects the default error.
     */
    protected RequestFailure createError(Request request, Bundle extras, String errorType, Class<? extends CustomRequestException> errorClass) {
        return null;
    }


    /**
     * Error passed to onFail; isFinal decides whether the request leaves the cache after the
     * failure.
     */
    public static interface RequestFailure extends RequestCallback.MessageProvider {
        boolean isFinal();
    }
}
