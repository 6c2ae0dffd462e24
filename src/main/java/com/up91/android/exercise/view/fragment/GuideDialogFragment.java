/*
 * Shows a one-off overlay guide for a question type, chosen by a GuideType stored in the fragment
 * arguments. One of two guide layouts is revealed, and in the group-point case an indicator
 * blinks. A tap on either layout dismisses the dialog.
 */
package com.up91.android.exercise.view.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.up91.android.exercise.R;
import com.up91.android.exercise.service.model.GuideType;

public class GuideDialogFragment extends AssistDialogFragment implements View.OnClickListener {
    private final static String TAG = "LLL" + GuideDialogFragment.class.getName();

    private RelativeLayout leftRightLayout;
    private RelativeLayout groupLayout;

    private GuideType guideType;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dialog_guide;
    }

    /**
     * The type goes into the arguments under "GUIDE_TYPE", so it survives re-creation, unlike the
     * span-based dialogs.
     */
    public static DialogFragment newInstance(GuideType guideType) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("GUIDE_TYPE", guideType);

        DialogFragment fragment = new GuideDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Must run before the switch in onBaseCreate, which reads guideType.
     */
    private void readArguments() {
        guideType = (GuideType) getArguments().getSerializable("GUIDE_TYPE");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.GuideUserDlg);
    }

    @Override
    protected void onBaseCreate(Bundle bundle) {
        readArguments();

        groupLayout = (RelativeLayout) getView().findViewById(R.id.ll_group);
        leftRightLayout = (RelativeLayout) getView().findViewById(R.id.ll_left_right);

        // MULTI_CHOICE and GROUP share the left-right guide, while GROUP_POINT shows the group
        // guide. Any other value leaves both layouts as the layout file set them.
        switch (guideType) {
            case MULTI_CHOICE:
                leftRightLayout.setVisibility(View.VISIBLE);
                groupLayout.setVisibility(View.GONE);

                break;

            case GROUP:
                leftRightLayout.setVisibility(View.VISIBLE);
                groupLayout.setVisibility(View.GONE);

                break;
            case GROUP_POINT:
                leftRightLayout.setVisibility(View.GONE);
                groupLayout.setVisibility(View.VISIBLE);
                startBlinkAnimation(getView().findViewById(R.id.iv_show_group_point));

                break;
        }

        leftRightLayout.setOnClickListener(this);
        groupLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
    }

    /**
     * Fades the view from fully opaque to transparent over 800 ms and back again, without end, so
     * one full blink takes 1600 ms. A missing view is ignored.
     */
    private void startBlinkAnimation(View imageView) {
        if (imageView == null) {
            return;
        }
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(800);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        imageView.startAnimation(animation);
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }
}
