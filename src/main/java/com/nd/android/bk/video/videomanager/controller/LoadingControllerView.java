/*
 * Loading overlay that shows a centered frame animation, which runs only while the view is
 * attached to a window.
 */
package com.nd.android.bk.video.videomanager.controller;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nd.android.bk.video.R;

public class LoadingControllerView extends BaseControllerView {

    private ImageView loadingImage;
    private AnimationDrawable animation;

    public LoadingControllerView(Context context) {
        super(context);
    }

    public LoadingControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setup() {
        loadingImage = new ImageView(getContext());
        loadingImage.setBackgroundResource(R.drawable.bk_common_video_loading);
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(loadingImage, params);
        // The background resource must be an animation-list so the cast to AnimationDrawable
        // succeeds. These fields have no initializers, so these assignments survive the superclass
        // constructor.
        animation = (AnimationDrawable) loadingImage.getBackground();
    }

    @Override
    protected void onWindowAttachedChanged(boolean visible) {
        // Attach starts the frames and detach stops them, so a detached view does not keep
        // animating.
        if (visible)
            animation.start();
        else
            animation.stop();
    }
}
