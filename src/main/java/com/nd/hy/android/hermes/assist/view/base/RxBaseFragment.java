/*
 * Rx-based fragment base that inflates getLayoutId into the inherited rootView field and shows or
 * hides that view along with menu visibility. It offers toast, launch and typed lookup helpers
 * matching AssistFragment. Toasts need the fragment to be added, and launches need an attached
 * Activity.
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
import com.nd.hy.android.hermes.frame.view.AbsRxHermesFragment;

public abstract class RxBaseFragment extends AbsRxHermesFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // false hides the view with GONE and true shows it; before the view exists, only super
        // runs.
        if (getView() != null) {
            getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    protected abstract int getLayoutId();


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // rootView is inherited; assigning it here keeps it equal to the view returned to the
        // framework.
        rootView = inflater.inflate(getLayoutId(), null);
        return rootView;
    }

    protected void showToast(CharSequence msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // Checked after the empty test, so a detached fragment drops even valid text.
        if (!isAdded()) {
            return;
        }
        ToastUtils.showToast(msg);
    }

    protected void launchActivityWithBundle(Class<?> clazz, Bundle bundle, boolean enableFinish) {

        // With no Activity, nothing starts and nothing finishes.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Started through the fragment; the Activity finishes after the start call only when
        // enableFinish is true.
        startActivity(intent);
        if (enableFinish) {
            activity.finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * @param id The object's id in R.java file.
     * @param <E> A subclass of {@link android.view.View }
     * @return An instance of View, or its subclass which you may specify.
     */
    public final <E extends View> E findView(int id) {
        try {
            // Needs a created view; getView() is null otherwise, and the call throws
            // NullPointerException.
            return (E) getView().findViewById(id);
        } catch (ClassCastException ex) {
            Log.e("RxBaseFragment", "Could not cast View to concrete class.", ex);
            throw ex;
        }
    }
}
