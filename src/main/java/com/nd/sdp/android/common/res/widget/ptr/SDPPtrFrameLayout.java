/*
 * Pull-to-refresh container that installs an SDPLoadingHeader and a wave drawn over the top of the
 * content. The constructors call initView, which registers the header and a WaveViewUIHandler as
 * UI handlers. The handler swaps in a PtrTensionIndicator through setPtrIndicator, and this class
 * records it in mSlider. When inflation ends, the content child is wrapped in a FrameLayout
 * together with the WaveView. The handler then drives the wave's shape from pull progress and
 * springs it flat on reset or when a refresh starts.
 */
package com.nd.sdp.android.common.res.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nd.sdp.android.common.res.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;
import in.srain.cube.views.ptr.indicator.PtrTensionIndicator;

public class SDPPtrFrameLayout extends in.srain.cube.views.ptr.PtrFrameLayout {
    private WaveView mWaveView;
    private SDPLoadingHeader mHeader;
    private PtrIndicator mSlider;
    private int mWaveHeight;

    public SDPPtrFrameLayout(Context context) {
        super(context);
        initView();
    }

    public SDPPtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SDPPtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        mWaveView = new WaveView(getContext());
        setPullToRefresh(true);
        mHeader = new SDPLoadingHeader(getContext());
        mHeader.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setHeaderView(mHeader);
        addPtrUIHandler(mHeader);

        // the following are default settings
        setOffsetToRefresh(200);
        setDurationToCloseHeader(1500);
        setLoadingMinTime(1000);


        WaveViewUIHandler uiHandler = new WaveViewUIHandler();
        uiHandler.setup(mWaveView, this);
        addPtrUIHandler(uiHandler);
    }

    @Override
    public void setPtrIndicator(PtrIndicator slider) {
        super.setPtrIndicator(slider);
        this.mSlider = slider;
    }

    @Override
    protected void onFinishInflate() {
        // indexOfChild checks where the header sits, and the content is taken from whichever of
        // positions 0 and 1 the header does not hold.
        final int index = indexOfChild(mHeader) == 0 ? 1 : 0;
        View content = getChildAt(index);
        if (null != content) {
            removeViewAt(index);
            Context context = getContext();
            FrameLayout layout = new FrameLayout(context);
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Content fills the wrapper, and the WaveView is added after it, so it draws on top,
            // pinned to the wrapper's top edge at common_ptr_wave_height.
            layout.addView(content, lp);
            addView(layout, layoutParams);
            mWaveHeight = context.getResources().getDimensionPixelSize(R.dimen.common_ptr_wave_height);
            LayoutParams waveLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mWaveHeight);
            layout.addView(mWaveView, waveLp);
        }
        // Runs after the swap, so the base class's inflate handling works with the wrapper rather
        // than the original child.
        super.onFinishInflate();
    }

    /**
     * Maps pull status to the wave's shape. ignore is set once loading starts, so later
     * prepare-state updates that come without a touch leave the reset spring running. A fresh
     * touch drag still reshapes the wave, and onUIReset clears the flag.
     */
    private class WaveViewUIHandler implements PtrUIHandler {

        private WaveView mWaveView;
        private PtrTensionIndicator mPtrTensionIndicator;
        boolean ignore;

        public void setup(WaveView progressBar, PtrFrameLayout ptrFrameLayout) {
            this.mWaveView = progressBar;
            // The tension indicator replaces the frame's indicator, so the getCurrentPercent
            // values seen in onUIPositionChange come from it.
            mPtrTensionIndicator = new PtrTensionIndicator();
            ptrFrameLayout.setPtrIndicator(mPtrTensionIndicator);
        }

        @Override
        public void onUIReset(PtrFrameLayout frame) {
            ignore = false;
            mWaveView.reset();
        }

        @Override
        public void onUIRefreshPrepare(PtrFrameLayout frame) {
        }

        @Override
        public void onUIRefreshBegin(PtrFrameLayout frame) {
            mWaveView.reset();
        }

        @Override
        public void onUIRefreshComplete(PtrFrameLayout frame) {
        }

        @Override
        public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
            switch (status) {
                case PtrFrameLayout.PTR_STATUS_PREPARE:
                    if (ignore && !isUnderTouch) {
                        return;
                    }
                    // The control point sits at mid-width and sinks with pull progress: a 100 px
                    // tall wave at 50% pull puts it at y = 50.
                    mWaveView.setOffset(mWaveView.getWidth() / 2, mWaveView.getHeight() * indicator.getCurrentPercent());
                    break;
                case PtrFrameLayout.PTR_STATUS_LOADING:
                    ignore = true;
                    break;
            }
        }
    }
}
