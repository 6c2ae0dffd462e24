/*
 * Fragment base driven by a RequestViewDelegate. The final onCreateView passes the arguments to
 * RestoreUtil.loadState, then stores the inflater and the view from createView. onActivityCreated
 * restores the delegate and calls dispatchWhenReady, which reaches onBaseCreate through the
 * Callback2 hook. The bus lives only from onResume to onPause, when pending requests are
 * dispatched and the delegate registers with the manager.
 */
package com.nd.hy.android.hermes.frame.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
public abstract class HermesFragment extends Fragment implements Callback2 {

    /**
     * Private; a subclass changes it only via generateDelegate, called from the constructor before
     * subclass fields are set.
     */
    private RequestViewDelegate delegate;

    protected RequestViewDelegate generateDelegate() {
        return new RequestViewDelegate(this, this);
    }

    @Override
    public void callback(Object obj) {
        // A non-Bundle argument throws ClassCastException; null reaches onBaseCreate.
        dispatchCallback((Bundle) obj);
    }

    public HermesFragment() {
        this.delegate = generateDelegate();
    }


    protected View rootView;

    protected LayoutInflater layoutInflater;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //加载Bundle及其他参数
        RestoreUtil.loadState(getArguments(), this);
        // loadState has already run by now, on every view creation.
        layoutInflater = inflater;
        rootView = createView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The delegate restores only after the activity exists; dispatch follows immediately.
        delegate.restoreState(savedInstanceState);
        delegate.dispatchWhenReady(savedInstanceState);
    }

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
        delegate.registerBus();
        // The bus is registered before pending requests go out.
        delegate.dispatchPendingRequests();

    }

    @Override
    public void onPause() {
        super.onPause();
        // registerWithManager runs before the bus is unregistered; both follow super.
        delegate.registerWithManager();
        delegate.unregisterBus();

    }

    //-----------请求/响应管理-----------------------
    public static int genLoaderId() {
        return RequestViewDelegate.nextRequestId();
    }

    protected <Result extends Serializable> void executeRequest(Action<Result> action, RequestCallback<Result> callback) {
        // Result must be Serializable; the action and callback are passed on as given.
        delegate.submitAction(action, callback);
    }

}
