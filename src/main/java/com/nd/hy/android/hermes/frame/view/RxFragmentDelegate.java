/*
 * Publishes fragment lifecycle events into a BehaviorSubject as the base delegate's hooks are
 * called, and binds observables to end on STOP. Upward hooks call super and then emit; downward
 * hooks emit first, so bound streams end before the base teardown. The mapping is onStart ATTACH,
 * onStateRestored CREATE, onAttach CREATE_VIEW, registerBus START, onResume RESUME, onPause PAUSE,
 * unregisterBus STOP, onDetach DESTROY_VIEW, onStop DESTROY, onDestroy DETACH.
 */
package com.nd.hy.android.hermes.frame.view;

import android.os.Bundle;

import com.nd.hy.android.hermes.frame.lifecycle.FragmentEvent;
import com.trello.rxlifecycle.RxLifecycle;

import rx.Observable;

public class RxFragmentDelegate extends RxViewDelegate {

    /**
     * New subscribers get the latest event at once, so binding after STOP and before the next
     * START completes immediately.
     */
    private final rx.subjects.BehaviorSubject<FragmentEvent> lifecycleSubject = rx.subjects.BehaviorSubject.create();

    public RxFragmentDelegate(Object rootTarget, Callback2<Bundle> callback) {
        super(rootTarget, callback);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onStateRestored() {
        super.onStateRestored();
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // The hook names are shifted from the events: onAttach emits CREATE_VIEW, and onStart
        // emits ATTACH.
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void registerBus() {
        super.registerBus();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void unregisterBus() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.unregisterBus();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDetach();
    }

    @Override
    protected <T> Observable<T> composeObservable(Observable<T> source) {
        return source.compose(getTransformer());
    }

    @Override
    public <T> Observable.Transformer<T, T> getTransformer() {
        // Each call builds a new transformer over the shared subject; streams end when STOP is
        // emitted from unregisterBus.
        return RxLifecycle.bindUntilEvent(lifecycleSubject, FragmentEvent.STOP);
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Emitted before super.onDestroy, so DETACH is the last event a subscriber sees from this
        // hook.
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDestroy();
    }
}
