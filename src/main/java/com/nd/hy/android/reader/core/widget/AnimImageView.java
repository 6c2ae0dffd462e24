/*
 * ImageView that keeps a reference to an AnimationDrawable and starts it from onDraw when it is
 * not already running. When the view is hidden, it records whether the animation was running. When
 * the view is shown again and the animation was not running before, it stops the animation.
 */
package com.nd.hy.android.reader.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AnimImageView extends ImageView {

    boolean resumeOnShow = false;
    boolean autoPlay = true;
    AnimationDrawable animation;

    /**
     * Each constructor captures a drawable already set by the superclass, such as one set from
     * layout attributes, if it is an AnimationDrawable.
     */
    public AnimImageView(Context context) {
        super(context);
        if (getDrawable() != null && (getDrawable() instanceof AnimationDrawable))
            animation = (AnimationDrawable) getDrawable();
    }

    public AnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getDrawable() != null && (getDrawable() instanceof AnimationDrawable))
            animation = (AnimationDrawable) getDrawable();
    }

    public AnimImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getDrawable() != null && (getDrawable() instanceof AnimationDrawable))
            animation = (AnimationDrawable) getDrawable();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With autoPlay true by default, any draw of a stopped animation restarts it.
        if (animation != null && (resumeOnShow || autoPlay) && !animation.isRunning()) {
            animation.start();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable instanceof AnimationDrawable) animation = (AnimationDrawable) drawable;
    }

    @Override
    public void setVisibility(int visibility) {
        // The running state must be read before super hides the view, so it reflects the state
        // while still shown.
        if (visibility != View.VISIBLE) {
            resumeOnShow = animation != null ? animation.isRunning() : false;
        }
        super.setVisibility(visibility);
        // Only a show acts on the recorded flag; hiding leaves the animation running.
        if (visibility == View.VISIBLE) {
            if (!resumeOnShow) stopAnimation();
        }
    }

    public void stopAnimation() {
        if (animation != null && animation.isRunning()) animation.stop();
    }
}
