/*
 * One-method hook; each base class passes itself to its delegate as this.
 */
package com.nd.hy.android.hermes.frame.view;

public interface Callback2<T> {
    void callback(T savedInstanceState);
}
