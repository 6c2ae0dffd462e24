/*
 * Publishes activity lifecycle events into a BehaviorSubject as the base delegate's hooks are
 * called, and binds observables to end on STOP. Hooks on the way up call super and then emit;
 * hooks on the way down emit first, so bound streams end before the base teardown runs. The
 * mapping is onStateRestored CREATE, registerBus START, onResume RESUME, onPause PAUSE,
 * unregisterBus STOP, onStop DESTROY.
 */
package com.nd.hy.android.hermes.frame.view;

import android.os.Bundle;

import com.nd.hy.android.hermes.frame.lifecycle.ActivityEvent;
import com.trello.rxlifecycle.RxLifecycle;

import rx.Observable;

public class RxActivityDelegate extends RxViewDelegate {

    /**
     * A BehaviorSubject replays its latest event to new subscribers, so an observable bound while
     * STOP is the latest event completes at once.
     */
    private final rx.subjects.BehaviorSubject<ActivityEvent> lifecycleSubject = rx.subjects.BehaviorSubject.create();

    public RxActivityDelegate(Object rootTarget, Callback2<Bundle> callback) {
        super(rootTarget, callback);
    }

    @Override
    public void onStateRestored() {
        super.onStateRestored();
        lifecycleSubject.onNext(ActivityEvent.CREATE);
    }

    @Override
    public void registerBus() {
        super.registerBus();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    public void onPause() {
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void unregisterBus() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.unregisterBus();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        super.onStop();
    }

    @Override
    protected <T> Observable<T> composeObservable(Observable<T> source) {
        return source.compose(getTransformer());
    }

    @Override
    public <T> Observable.Transformer<T, T> getTransformer() {
        // Each call makes a new transformer over the same subject; a stream bound in onResume
        // completes when unregisterBus emits STOP.
        return RxLifecycle.bindUntilEvent(lifecycleSubject, ActivityEvent.STOP);
    }
}
