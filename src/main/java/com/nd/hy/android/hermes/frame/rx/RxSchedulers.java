/*
 * Supplies RxJava 1 transformers, applied with compose, that choose the scheduler an Observable
 * subscribes on; only mainThread also moves emissions to the Android main thread. Each call
 * creates a new transformer.
 */
package com.nd.hy.android.hermes.frame.rx;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 线程切换的 Transformer：mainThread 在 io 线程执行、主线程接收；其余在对应线程执行
 */
public final class RxSchedulers {

    /**
     * Holds only static factories and cannot be instantiated.
     */
    private RxSchedulers() {
    }

    public static <T> Observable.Transformer<T, T> mainThread() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // Upstream work runs on the io pool, while onNext, onError and onCompleted reach
                // the subscriber on the main thread.
                return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public static <T> Observable.Transformer<T, T> io() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // Without observeOn, emissions arrive on the io thread, so a subscriber that
                // touches views must switch threads itself.
                return observable.subscribeOn(Schedulers.io());
            }
        };
    }

    public static <T> Observable.Transformer<T, T> newThread() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable.subscribeOn(Schedulers.newThread());
            }
        };
    }

    public static <T> Observable.Transformer<T, T> computation() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // The computation pool is bounded by the CPU count, so blocking calls belong on io
                // instead.
                return observable.subscribeOn(Schedulers.computation());
            }
        };
    }

    public static <T> Observable.Transformer<T, T> trampoline() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // Queues the subscription on the current thread instead of switching threads.
                return observable.subscribeOn(Schedulers.trampoline());
            }
        };
    }
}
