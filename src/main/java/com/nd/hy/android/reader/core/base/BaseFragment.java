/*
 * Supplies the content view through the abstract createContentView and exposes two no-op hooks,
 * onViewReady and onActivityReady. Each hook runs after the matching superclass lifecycle call.
 * The lifecycle methods are final, so subclasses must use these hooks rather than override the
 * callbacks.
 */
package com.nd.hy.android.reader.core.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container and saved state are dropped here, so createContentView gets only the
        // inflater.
        return createContentView(inflater);
    }

    /**
     * 初始化布局
     */
    protected abstract View createContentView(LayoutInflater inflater);


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady();
    }

    protected void onViewReady() {
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onActivityReady();
    }

    protected void onActivityReady() {
    }

}
