/*
 * Base for controller overlays built on RelativeLayout. Each constructor calls setup so a subclass
 * adds its children at once, and window attach and detach reach onWindowAttachedChanged as true
 * and false. setViewTracker hands subclasses the tracker and its player view.
 */
package com.nd.android.bk.video.videomanager.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.nd.android.bk.video.tracker.ViewTracker;
import com.nd.android.bk.video.videomanager.player.VideoPlayerView;

public abstract class BaseControllerView extends RelativeLayout {

    protected ViewTracker tracker;
    protected VideoPlayerView player;

    public BaseControllerView(Context context) {
        super(context);
        setup();
    }

    public BaseControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public BaseControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onWindowAttachedChanged(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onWindowAttachedChanged(false);
    }

    /**
     * Called from the superclass constructor before subclass field initializers run, so a field
     * assigned here must not have an initializer or it will be overwritten.
     */
    protected abstract void setup();

    protected abstract void onWindowAttachedChanged(boolean visible);

    public void onShown() {

    }

    public void onHidden() {

    }

    public void setViewTracker(ViewTracker tracker) {
        this.tracker = tracker;
        // The tracker must be non-null; when it has no player container, the previously cached
        // player is kept.
        if (tracker.getPlayerContainer() != null)
            this.player = tracker.getPlayerContainer().getVideoPlayerView();
    }
}
