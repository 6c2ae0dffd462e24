/*
 * Circular spinner that is always indeterminate and is shown or hidden only through its
 * visibility. Every alias method routes to show or hide.
 */
package com.nd.hy.android.hermes.assist.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/** Round indeterminate loading indicator with show/hide. */
public class ProgressBarCircularIndeterminate extends ProgressBar {

    public ProgressBarCircularIndeterminate(Context context) {
        super(context);
        // Setting this after super overrides whatever the XML attributes chose, so the spinner
        // can't stay determinate.
        setIndeterminate(true);
    }

    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE, unlike INVISIBLE, also frees the spinner's space in the layout.
        setVisibility(View.GONE);
    }

    // The callers use several names for the same two actions.

    public void start() {
        show();
    }

    public void startLoading() {
        show();
    }

    public void showLoading() {
        show();
    }

    public void showProgress() {
        show();
    }

    public void stop() {
        hide();
    }

    public void stopLoading() {
        hide();
    }

    public void hideLoading() {
        hide();
    }

    public void hideProgress() {
        hide();
    }

    public void dismiss() {
        hide();
    }
}
