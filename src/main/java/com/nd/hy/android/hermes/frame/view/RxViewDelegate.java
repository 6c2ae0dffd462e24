/*
 * Base for view-side delegates that load and save the owner's state, hold back the initial bundle
 * callback until the application context is ready, and build RxJava transformers for a chosen
 * scheduler. Subclasses supply getTransformer, which every transformX method applies before the
 * scheduler transformer. transform wraps the scheduler transformer in ComposedTransformer, whose
 * call comes back to applyTransform. The readiness logic follows RequestViewDelegate but checks
 * AppContextHolder, and the lifecycle methods are empty hooks.
 */
package com.nd.hy.android.hermes.frame.view;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.nd.hy.android.commons.bus.BusEventListener;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.data.RestoreUtil;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.hermes.frame.rx.RxSchedulers;

import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;

/**
 * 提供 Rx 的转换流程，主线程转换，非主线程转换等
 *
 */
public abstract class RxViewDelegate {

    protected Callback2<Bundle> bundleCallback;
    private boolean appReady = false;
    private BusEventListener eventListener;

    /**
     * Static and shared by every delegate subclass; the first nextId call returns 1.
     */
    private static final AtomicInteger idCounter = new AtomicInteger();

    /**
     * 唯一标识，每次产生一个新的ID
     */
    public static int nextId() {
        return idCounter.addAndGet(1);
    }

    protected Object owner;


    public RxViewDelegate(Object owner, Callback2<Bundle> bundleCallback) {
        this.owner = owner;
        this.bundleCallback = bundleCallback;
    }


    public void onAttach() {

    }

    /**
     * @param inputBundle        附加参数
     */
    public void restoreState(Bundle savedInstanceState, Bundle inputBundle) {
        // The input bundle is merged last, so its keys override saved-state keys of the same name.
        // An empty merge skips loadState, but onStateRestored still runs.
        Bundle restoreState = mergeBundles(savedInstanceState, inputBundle);
        if (!restoreState.isEmpty()) {
            RestoreUtil.loadState(restoreState, owner);
        }
        onStateRestored();
    }

    public void onStateRestored() {

    }

    public void dispatchWhenReady(final Bundle savedInstanceState) {
        // If the context is ready, the callback runs at once; otherwise a bus listener delivers it
        // on the first app-ready event.
        appReady = AppContextHolder.isReady();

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

        // The listener unregisters itself after the first event, and notifyReady's flag check
        // keeps the callback from running twice.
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


    @NonNull
    private Bundle mergeBundles(Bundle savedInstanceState, Bundle inputBundle) {
        // A fresh bundle is built so that neither argument is modified, and the result is never
        // null.
        Bundle restoreState = new Bundle();
        if (savedInstanceState != null) {
            restoreState.putAll(savedInstanceState);
        }

        if (inputBundle != null) {
            restoreState.putAll(inputBundle);
        }
        return restoreState;
    }


    public void onStart() {
    }


    protected abstract <T> Observable composeObservable(Observable<T> observable);


    public abstract <T> Observable.Transformer<T, T> getTransformer();


    public void onResume() {

    }

    public void onPause() {

    }

    public void onDetach() {

    }



    public void registerBus() {
        // A still-waiting listener is reattached; if the context became ready in the meantime, the
        // event is delivered directly so the bundle callback is not missed.
        if (eventListener != null && !appReady) {
            EventBus2.unregisterListener(eventListener);
            if (AppContextHolder.isReady()) {
                eventListener.onEvent("sGlobalEventApplicationIsReady", null);
            } else {
                EventBus2.registerListener(eventListener, "sGlobalEventApplicationIsReady");
            }
        }
        EventBus2.register(owner);
    }


    public void unregisterBus() {
        if (eventListener != null) {
            EventBus2.unregisterListener(eventListener);
        }

        EventBus2.unregister(owner);
    }


    public void onDestroy() {
    }


    public void onStop() {

    }

    public void saveState(Bundle outState) {
        RestoreUtil.saveState(outState, owner);
    }


    private <T> Observable.Transformer<T, T> transform(Observable.Transformer<T, T> transformer) {
        // A null scheduler transformer yields the subclass transformer alone, with no composition.
        if (transformer == null) {
            return getTransformer();
        }
        return ComposedTransformer.create(this, transformer);
    }

    Observable applyTransform(Observable.Transformer transformer, Observable observable) {
        // The subclass transformer runs before the given one; for example, transformIoThread
        // yields observable.compose(getTransformer()).compose(RxSchedulers.io()).
        return observable.compose(getTransformer()).compose(transformer);
    }

    public <T> Observable.Transformer<T, T> transformMainThread() {
        return transform(RxSchedulers.mainThread());
    }

    public <T> Observable.Transformer<T, T> transformIoThread() {
        return transform(RxSchedulers.io());
    }

    public <T> Observable.Transformer<T, T> transformNewThread() {
        return transform(RxSchedulers.newThread());
    }

    public <T> Observable.Transformer<T, T> transformComputation() {
        return transform(RxSchedulers.computation());
    }

    public <T> Observable.Transformer<T, T> transformTrampoline() {
        return transform(RxSchedulers.trampoline());
    }


}
