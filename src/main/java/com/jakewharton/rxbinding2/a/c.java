package com.jakewharton.rxbinding2.a;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.widget.TextView;

/**
 * Value type for one text change: view, text, start, before and count, as
 * TextWatcher.onTextChanged reports them.
 */
public abstract class c {
    @CheckResult
    @NonNull
    public static c a(@NonNull TextView view, @NonNull CharSequence text, int start, int before, int count) {
        return new a_2(view, text, start, before, count);
    }

    /**
     * Package-private constructor keeps implementations inside this package.
     */
    c() {
    }

    @NonNull
    public abstract TextView a();

    @NonNull
    public abstract CharSequence b();

    public abstract int c();

    public abstract int d();

    public abstract int e();
}
