/*
 * Wraps a scheduler transformer so that applying it runs the owning delegate's own transformer
 * first and the wrapped one second. Instances come only from create, and call passes the
 * observable to applyTransform.
 */
package com.nd.hy.android.hermes.frame.view;

import rx.Observable;

final class ComposedTransformer implements Observable.Transformer {

    private final RxViewDelegate delegate;

    private final Observable.Transformer transformer;


    private ComposedTransformer(RxViewDelegate delegate, Observable.Transformer transformer) {
        this.delegate = delegate;
        this.transformer = transformer;
    }


    public static Observable.Transformer create(RxViewDelegate delegate, Observable.Transformer transformer) {
        return new ComposedTransformer(delegate, transformer);
    }


    @Override
    public Object call(Object observable) {

        return delegate.applyTransform(transformer, (Observable) observable);
    }


}
