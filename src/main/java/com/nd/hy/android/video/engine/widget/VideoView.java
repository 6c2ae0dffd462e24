/*
 * A SurfaceView whose drawn size is set from outside: setDisplaySize records the width and height
 * and, once the view has layout params, writes them there so the parent lays it out at that size.
 * Surface callbacks and the pixel format go straight to its SurfaceHolder.
 */
package com.nd.hy.android.video.engine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * The surface a video engine draws on; its on-screen size is set by the engine's FitSizer.
 */
public class VideoView extends SurfaceView {

    /**
     * The last size passed to setDisplaySize, kept even when the view had no layout params yet;
     * both are 0 before the first call.
     */
    private int displayWidth;
    private int displayHeight;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSurfaceCallback(SurfaceHolder.Callback callback) {
        getHolder().addCallback(callback);
    }

    /** The pixel format of the surface (android.graphics.PixelFormat value). */
    public void setFormat(int format) {
        getHolder().setFormat(format);
    }

    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
        ViewGroup.LayoutParams params = getLayoutParams();
        // A view not yet added to a parent has no layout params, so only the fields change and the
        // on-screen size is left to the layout.
        if (params != null) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
        // Asked for in both cases so the new size is measured on the next layout pass.
        requestLayout();
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }
}
