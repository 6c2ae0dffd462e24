/*
 * Abstract event type, built only through create, which returns the AutoValue implementation and
 * throws NullPointerException for a null view or text. The package-private constructor keeps all
 * subclasses inside this package.
 */
package com.jakewharton.rxbinding2.a;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.widget.TextView;

public abstract class TextViewTextChangeEvent {
    @CheckResult
    @NonNull
    public static TextViewTextChangeEvent create(@NonNull TextView view, @NonNull CharSequence text, int start, int before, int count) {
        return new AutoValue_TextViewTextChangeEvent(view, text, start, before, count);
    }

    TextViewTextChangeEvent() {
    }

    @NonNull
    public abstract TextView view();

    @NonNull
    public abstract CharSequence text();

    public abstract int start();

    public abstract int before();

    public abstract int count();
}
