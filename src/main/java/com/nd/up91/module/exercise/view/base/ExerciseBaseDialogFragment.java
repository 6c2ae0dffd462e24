/*
 * Base dialog fragment with a final onCreateView that runs createView and then initView on the
 * returned view. onCreate applies the frameless CommonsDialog style, and onActivityCreated stops
 * touches outside the dialog from cancelling it and sets a slide-up window animation.
 */
package com.nd.up91.module.exercise.view.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nd.hy.android.exercise.R;

public abstract class ExerciseBaseDialogFragment extends DialogFragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container, savedInstanceState);
        initView(view, savedInstanceState);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style is set before the dialog is created, so it applies to this instance's dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CommonsDialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This relies on the fragment being shown as a dialog, since getDialog returns null
        // otherwise.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setWindowAnimations(R.style.ExerciseDialogWindowAnimUp);
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    protected abstract void initView(View view, Bundle savedInstanceState);
}
