/*
 * Base dialog fragment that inflates the subclass layout id and adds helpers for toasts, typed
 * view lookup and starting Activities from the host. Launches go through the fragment's own
 * startActivity and are skipped when no Activity is attached.
 */
package com.nd.hy.android.hermes.assist.view.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nd.hy.android.hermes.assist.view.d.ToastUtils;
import com.nd.hy.android.hermes.frame.view.HermesDialogFragment;

public abstract class AssistDialogFragment extends HermesDialogFragment {

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated without a parent, so the layout_width and layout_height of the
        // layout root are not turned into layout params.
        return inflater.inflate(getLayoutId(), null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Toast一个CharSequence
     * @param msg
     */
    protected void showToast(CharSequence msg){
        // Null or empty text is skipped; unlike AssistFragment, there is no isAdded check before
        // toasting.
        if(TextUtils.isEmpty(msg)){
            return;
        }
        ToastUtils.showToast(msg);
    }

    /**
     * 启动一个Activity
     * @param clazz
     */
    protected void launchActivity(Class<?> clazz) {
        launchActivityWithBundle(clazz, null, false);
    }

    /**
     * 启动一个Activity
     * @param clazz
     * @param bundle
     * @param enableFinish 启动之前，把当前Activity finish 掉
     */
    protected void launchActivityWithBundle(Class<?> clazz, Bundle bundle, boolean enableFinish) {
        // A detached fragment returns here without launching, so enableFinish then has no effect
        // either.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The Intent is started through the fragment, and the host Activity finishes only after
        // the start request.
        startActivity(intent);
        if (enableFinish) {
            activity.finish();
        }
    }

    /**
     * @param id The object's id in R.java file.
     * @param <E> A subclass of {@link android.view.View }
     * @return An instance of View, or its subclass which you may specify.
     */
    public final <E extends View> E findView(int id) {
        try {
            // getView() is null before the view is created or after it is destroyed, and then this
            // line throws NullPointerException.
            return (E) getView().findViewById(id);
        } catch (ClassCastException ex) {
            Log.e("BaseFragment", "Could not cast View to concrete class.", ex);
            throw ex;
        }
    }

    protected abstract int getLayoutId();
}
