// Stand-in for RxLife (not served by any registry): ends the stream when the view is detached
// from its window.
package com.rxjava.rxlife;

import android.view.View;

import io.reactivex.Observable;
import io.reactivex.ObservableConverter;

public class RxLife {
    public static <T> ObservableConverter<T, Observable<T>> as(final View view) {
        return upstream -> upstream.takeUntil(Observable.create(emitter -> {
            View.OnAttachStateChangeListener l = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    emitter.onNext(Boolean.TRUE);
                }
            };
            view.addOnAttachStateChangeListener(l);
            emitter.setCancellable(() -> view.removeOnAttachStateChangeListener(l));
        }));
    }
}
