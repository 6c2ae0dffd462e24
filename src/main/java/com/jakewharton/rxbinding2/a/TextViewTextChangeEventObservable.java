/*
 * Observable that first offers an event for the view's current text, then emits one event per
 * onTextChanged call. Each subscriber gets its own Listener, registered on the view as a
 * TextWatcher, and disposing that Listener removes the watcher again.
 */
package com.jakewharton.rxbinding2.a;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import io.reactivex.Observer;

final class TextViewTextChangeEventObservable extends com.jakewharton.rxbinding2.InitialValueObservable<TextViewTextChangeEvent> {
    private final TextView view;

    @Override
    protected TextViewTextChangeEvent getInitialValue(){
        return this.initialEvent();
    }

    TextViewTextChangeEventObservable(TextView view) {
        this.view = view;
    }

    @Override
    protected void subscribeListener(Observer<? super TextViewTextChangeEvent> observer) {
        TextViewTextChangeEventObservable.Listener listener = new TextViewTextChangeEventObservable.Listener(this.view, observer);
        // onSubscribe runs before the watcher is added, so the observer already holds the
        // disposable when the first event can arrive.
        observer.onSubscribe(listener);
        this.view.addTextChangedListener(listener);
    }

    protected TextViewTextChangeEvent initialEvent() {
        // start, before and count are all 0 because no edit produced this event; only the text
        // reflects the view's current state.
        return TextViewTextChangeEvent.create(this.view, this.view.getText(), 0, 0, 0);
    }

    static final class Listener extends io.reactivex.android.MainThreadDisposable implements TextWatcher {
        private final TextView view;
        private final Observer<? super TextViewTextChangeEvent> observer;

        Listener(TextView view, Observer<? super TextViewTextChangeEvent> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A change that arrives after disposal is dropped rather than sent to the observer.
            if(!this.isDisposed()) {
                this.observer.onNext(TextViewTextChangeEvent.create(this.view, s, start, before, count));
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        protected void onDispose() {
            this.view.removeTextChangedListener(this);
        }
    }
}
