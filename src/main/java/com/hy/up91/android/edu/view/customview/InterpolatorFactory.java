package com.hy.up91.android.edu.view.customview;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Gives RippleAnimator the easing of its ripple: fast at the start, slowing as the ripple spreads.
 */
final class InterpolatorFactory {

    private InterpolatorFactory() {
    }

    static Interpolator create() {
        return new DecelerateInterpolator();
    }
}
