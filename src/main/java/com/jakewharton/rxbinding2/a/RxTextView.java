package com.jakewharton.rxbinding2.a;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.widget.TextView;

/**
 * Factory for an observable that emits a TextViewTextChangeEvent for every text change on the given view.
 */
public final class RxTextView {
    @CheckResult
    @NonNull
    public static com.jakewharton.rxbinding2.InitialValueObservable<TextViewTextChangeEvent> textChangeEvents(@NonNull TextView view) {
        // Fails fast on a null view with the message "view == null".
        com.jakewharton.rxbinding2.internal.Preconditions.checkNotNull(view, "view == null");
        return new TextViewTextChangeEventObservable(view);
    }
}
