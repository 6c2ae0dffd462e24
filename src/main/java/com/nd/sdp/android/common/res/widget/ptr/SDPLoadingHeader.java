/*
 * Pull-to-refresh header that shows an NdLoading spinner inside a fixed-height frame and reacts to
 * the PtrFrameLayout callbacks. Position changes reveal the spinner. Refresh begin starts it and
 * springs it from its current top margin down to the vertical centre. Refresh complete shrinks it
 * away. mIsComplete keeps the spinner hidden between completion and the next reset, and the reset
 * also drops its margin to zero.
 */
package com.nd.sdp.android.common.res.widget.ptr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.nd.sdp.android.common.res.R;
import com.nd.sdp.android.common.res.widget.NdLoading;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class SDPLoadingHeader extends FrameLayout implements PtrUIHandler {

    private final NdLoading mNdLoading;

    private boolean mIsComplete;
    private final int START_TOP_MARGIN;
    /**
     * Static, so the value read by the most recent constructor is shared by every instance;
     * onMeasure uses it as the fixed content height.
     */
    private static int HEADER_HEIGHT;

    public SDPLoadingHeader(Context context) {
        super(context);
        setBackgroundColor(ContextCompat.getColor(context, R.color.common_ptr_background));
        mNdLoading = new NdLoading(context);
        LayoutParams p = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        HEADER_HEIGHT = context.getResources().getDimensionPixelSize(R.dimen.common_ptr_header_height);
        START_TOP_MARGIN = context.getResources().getDimensionPixelSize(R.dimen.common_ptr_start_top_margin);
        p.topMargin = START_TOP_MARGIN;
        addView(mNdLoading, p);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the height the parent offers and forces HEADER_HEIGHT plus vertical padding,
        // e.g. 120 px with 10 px padding top and bottom measures exactly 140 px.
        int heightSpec = MeasureSpec.makeMeasureSpec(HEADER_HEIGHT + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mNdLoading.getLayoutParams();
        // With a zero margin, the spring in the next onUIRefreshBegin starts from value 0.
        layoutParams.topMargin = 0;
        mNdLoading.requestLayout();
        mNdLoading.setVisibility(GONE);
        mIsComplete = false;
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        mNdLoading.startLoading();
        // Offset that centres the spinner vertically: a 120 px header with a 40 px spinner gives
        // 40.
        final int topMargin = (getHeight() - mNdLoading.getHeight()) / 2;

        Spring spring = SpringSystem.create().createSpring();
        spring.setSpringConfig(SpringConfig.fromBouncinessAndSpeed(20, 5));
        // The spring value is the current margin as a fraction of that offset, so after a reset it
        // starts at 0 and settles at 1, overshooting on the way because of bounciness 20.
        spring.setCurrentValue((float) ((ViewGroup.MarginLayoutParams) mNdLoading.getLayoutParams()).topMargin / topMargin);
        spring.addListener(new SimpleSpringListener(){
            @Override
            public void onSpringUpdate(Spring spring) {
                super.onSpringUpdate(spring);
                double value = spring.getCurrentValue();
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mNdLoading.getLayoutParams();
                // START_TOP_MARGIN is added on top, so with the numbers above the margin moves
                // toward 40 plus START_TOP_MARGIN.
                lp.topMargin = (int) (value * topMargin) + START_TOP_MARGIN;
                mNdLoading.requestLayout();
            }
        });
        spring.setEndValue(1);

    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // Set before the animation so onUIPositionChange stops re-showing the spinner while the
        // header closes.
        mIsComplete = true;
        mNdLoading.animate()
            .scaleX(0)
            .scaleY(0)
            .setInterpolator(new DecelerateInterpolator())
            .setDuration(800)
            .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Hide first, then restore full scale so the next refresh shows the spinner at
                    // normal size instead of at zero.
                    mNdLoading.setVisibility(GONE);
                    mNdLoading.setScaleX(1);
                    mNdLoading.setScaleY(1);
                }
            })
            .start();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        if (mIsComplete) {
            return;
        }
        if (mNdLoading.getVisibility() == GONE) {
            mNdLoading.setVisibility(VISIBLE);
        }
    }
}
