/*
 * Dialog fragment base that forwards its lifecycle to an RxViewDelegate, by default an
 * RxFragmentDelegate. onCreate restores from the arguments and the saved state. The final
 * onCreateView stores the inflater and the view built by createView. onActivityCreated styles the
 * dialog and then calls dispatchWhenReady. onBaseCreate is reached only through the Callback2
 * hook, and attach, view creation, start, resume and their reverses each map to one delegate
 * method.
 */
package com.nd.hy.android.hermes.frame.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * AbsRx Base Fragment, with lifecycle-bound Rx support.
 *
 */
public abstract class AbsRxHermesDialogFragment extends DialogFragment implements com.nd.hy.android.hermes.frame.view.Callback2 {

    /**
     * Assigned in the constructor; generatePageDelegate runs there, before subclass field
     * initializers.
     */
    protected RxViewDelegate pageDelegate;
    @NonNull
    protected RxViewDelegate generatePageDelegate() {
        return new RxFragmentDelegate(this, this);
    }
    @Override
    public void callback(Object obj) {
        // A non-Bundle argument throws ClassCastException; null reaches onBaseCreate as null.
        dispatchCallback((Bundle) obj);
    }

    public AbsRxHermesDialogFragment() {
        this.pageDelegate = generatePageDelegate();
    }

    /**
     * Uses the same RxViewDelegate.nextId source as the Rx activity bases.
     */
    public static int genLoaderId() {
        return RxViewDelegate.nextId();
    }
    protected View rootView;
    protected LayoutInflater layoutInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // After super, the delegate restores from getArguments(), which is null when none were
        // set, and from savedInstanceState, which is null on first creation.
        super.onCreate(savedInstanceState);
        //加载Bundle及其他参数
        pageDelegate.restoreState(getArguments(), savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both are kept in fields so subclasses can reach them after createView returns.
        layoutInflater = inflater;
        rootView = createView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires the fragment to be shown as a dialog, since getDialog() is dereferenced without
        // a check. Touch-outside cancel is switched on each time this runs.
        getDialog().setCanceledOnTouchOutside(true);
        // getThemeResId must name a style, because setWindowAnimations takes one.
        getDialog().getWindow().setWindowAnimations(getThemeResId());
        // Dispatch happens only after the dialog is configured.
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
        // onAttach maps to the delegate's onStart, which emits ATTACH in RxFragmentDelegate;
        // onDetach maps to its onDestroy, which emits DETACH.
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
        // The delegate hears pause before super, mirroring onResume.
        pageDelegate.onPause();
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View creation maps to the delegate's onAttach (CREATE_VIEW), and onDestroyView maps to
        // its onDetach (DESTROY_VIEW).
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
    @StyleRes
    protected abstract int getThemeResId();
    /**
     * 创建完成的回调
     *
     * @param savedInstanceState
     */
    protected abstract void onBaseCreate(Bundle savedInstanceState);
}
