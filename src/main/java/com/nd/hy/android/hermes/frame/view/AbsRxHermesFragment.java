/*
 * Fragment base that forwards its lifecycle to an RxViewDelegate, by default an
 * RxFragmentDelegate. onCreate restores from the arguments and the saved state. The final
 * onCreateView keeps the inflater and the root view from createView, and onActivityCreated calls
 * dispatchWhenReady, which leads back through the Callback2 hook to onBaseCreate. bind ties an
 * observable to the delegate, so with the default delegate it ends at STOP.
 */
package com.nd.hy.android.hermes.frame.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import rx.Observable;

/**
 * AbsRx Base Fragment, with lifecycle-bound Rx support.
 *
 */
public abstract class AbsRxHermesFragment extends Fragment implements Callback2 {

    /**
     * Assigned in the constructor; an override of generatePageDelegate runs before subclass fields
     * are initialized.
     */
    protected RxViewDelegate pageDelegate;

    protected RxViewDelegate generatePageDelegate() {
        return new RxFragmentDelegate(this, this);
    }

    @Override
    public void callback(Object o) {
        // A non-Bundle argument throws ClassCastException; null reaches onBaseCreate.
        dispatchCallback((Bundle) o);
    }

    public AbsRxHermesFragment() {
        this.pageDelegate = generatePageDelegate();
    }

    protected View rootView;
    protected LayoutInflater layoutInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // After super, the delegate restores from getArguments(), which is null when unset, and
        // from savedInstanceState, which is null on first creation.
        super.onCreate(savedInstanceState);
        //加载Bundle及其他参数
        pageDelegate.restoreState(getArguments(), savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        // rootView stays set after onDestroyView; it is overwritten on the next onCreateView.
        rootView = createView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Unlike the dialog base, dispatch follows super directly, with no dialog setup.
        pageDelegate.dispatchWhenReady(savedInstanceState);
    }

    public void dispatchCallback(Bundle savedInstanceState) {
        onBaseCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        pageDelegate.saveState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach maps to the delegate's onStart (ATTACH) and onDetach to its onDestroy (DETACH).
        pageDelegate.onStart();
    }


    @Override
    public void onDetach() {
        pageDelegate.onDestroy();
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        pageDelegate.registerBus();
    }

    @Override
    public void onStop() {
        // With RxFragmentDelegate this emits STOP, ending the observables composed through bind.
        pageDelegate.unregisterBus();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        pageDelegate.onResume();
    }

    @Override
    public void onPause() {
        // The delegate hears pause before super, the reverse of onResume.
        pageDelegate.onPause();
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View creation maps to the delegate's onAttach (CREATE_VIEW), and onDestroyView to its
        // onDetach (DESTROY_VIEW).
        pageDelegate.onAttach();
    }

    @Override
    public void onDestroyView() {
        pageDelegate.onDetach();
        super.onDestroyView();
    }

    /**
     * Fragment中创建view的方法
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return view
     */
    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 创建完成的回调
     *
     * @param savedInstanceState
     */
    protected abstract void onBaseCreate(Bundle savedInstanceState);

    //-----------请求/响应管理-----------------------
    public static int genLoaderId() {
        return RxViewDelegate.nextId();
    }

    protected <T> Observable<T> bind(final Observable<T> source) {
        // Subscribe to the returned observable; a stream bound in onResume completes when onStop
        // emits STOP.
        return pageDelegate.composeObservable(source);
    }
}
