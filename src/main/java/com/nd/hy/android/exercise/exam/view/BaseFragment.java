/*
 * Base fragment for exam screens that inflates a layout chosen by the subclass and fills its own
 * fields in onCreate through RestoreUtil.loadState. On a fresh start it merges the host Activity's
 * intent extras with the fragment arguments, and the arguments win on duplicate keys. After
 * recreation it uses the saved-state bundle as it is. It also offers a short toast shown in the
 * centre of the screen.
 */
package com.nd.hy.android.exercise.exam.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.johnpersano.supertoasts.SuperToast;
import com.nd.hy.android.commons.data.RestoreUtil;
import com.nd.hy.android.commons.util.ExceptionLogger;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.hermes.frame.view.HermesFragment;

public abstract class BaseFragment extends HermesFragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ExceptionLogger.log("startFragment:[%s] onAttach by [activity:%s]",
                getClass().getSimpleName(), getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RestoreUtil.loadState(prepareArguments(savedInstanceState), this);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Because the parent is null, the layout params of the layout root are not applied.
        return inflater.inflate(getLayoutId(), null);
    }

    /**
     * Called from onCreate, so getActivity() is expected to be attached. A non-null saved state is
     * returned unchanged, with no extras merged in.
     */
    protected Bundle prepareArguments(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
            Bundle exerciseActBundle = getActivity().getIntent().getExtras();
            if (exerciseActBundle != null) {
                savedInstanceState.putAll(exerciseActBundle);
            }


            // These are added after the intent extras, so a fragment argument overrides an extra
            // with the same key. For example, if both set "id", the argument's value remains.
            if (getArguments() != null) {
                savedInstanceState.putAll(getArguments());
            }

        }
        return savedInstanceState;
    }

    protected abstract int getLayoutId();

    protected void showToast(CharSequence msg) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(msg)) return;
        // Uses the application context when the fragment is detached. The duration is 2 * 1000 =
        // 2000 ms.
        SuperToast toast = SuperToast.create(getActivity()==null?AppContextHolder.getContext():getActivity(),msg, 2 * 1000);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
