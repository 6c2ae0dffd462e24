/*
 * Dialog fragment base driven by a RequestViewDelegate. The final onCreateView passes the
 * arguments to RestoreUtil.loadState before createView runs. onActivityCreated configures the
 * dialog, restores the delegate and calls dispatchWhenReady, which leads back through the
 * Callback2 hook to onBaseCreate. The bus is registered only between onResume and onPause, along
 * with dispatching pending requests and registering with the manager.
 */
package com.nd.hy.android.hermes.frame.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nd.hy.android.commons.data.RestoreUtil;
import com.nd.hy.android.hermes.frame.action.Action;
import com.nd.hy.android.hermes.frame.action.RequestCallback;

import java.io.Serializable;

/**
 * Base Fragment, With Action and RestoreUtil Support!
 *
 */
public abstract class HermesDialogFragment extends DialogFragment implements Callback2 {

    /**
     * Private; subclasses replace it only by overriding generateDelegate, which runs in the
     * constructor.
     */
    private RequestViewDelegate delegate;

    protected RequestViewDelegate generateDelegate() {
        return new RequestViewDelegate(this, this);
    }

    @Override
    public void callback(Object obj) {
        dispatchCallback((Bundle) obj);
    }

    public HermesDialogFragment() {
        this.delegate = generateDelegate();
    }


    protected View rootView;

    protected LayoutInflater layoutInflater;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //加载Bundle及其他参数
        RestoreUtil.loadState(getArguments(), this);
        // loadState runs on every onCreateView, always before createView.
        layoutInflater = inflater;
        rootView = createView(inflater, container, savedInstanceState);
        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires the fragment to be shown as a dialog, since getDialog() is used without a
        // check.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setWindowAnimations(getThemeResId());
        // Saved state reaches the delegate only once the activity exists, then dispatch follows.
        delegate.restoreState(savedInstanceState);
        delegate.dispatchWhenReady(savedInstanceState);
    }

    /**
     * Passed to setWindowAnimations, so it must name a style resource.
     */
    protected abstract int getThemeResId();

    public void dispatchCallback(Bundle savedInstanceState) {
        onBaseCreate(savedInstanceState);
    }

    /**
     * 创建Fragment中的view
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 基础控件初始化之后的回调
     *
     * @param savedInstanceState
     */
    protected abstract void onBaseCreate(Bundle savedInstanceState);

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.saveState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bus is registered on each resume and unregistered on each pause, so events arrive
        // only while resumed.
        delegate.registerBus();
        delegate.dispatchPendingRequests();
    }

    @Override
    public void onPause() {
        super.onPause();
        // registerWithManager precedes unregisterBus, and both follow super.onPause.
        delegate.registerWithManager();
        delegate.unregisterBus();
    }

    //-----------请求/响应管理-----------------------

    protected <Result extends Serializable> void executeRequest(Action<Result> action, RequestCallback<Result> callback) {
        delegate.submitAction(action, callback);
    }

}
