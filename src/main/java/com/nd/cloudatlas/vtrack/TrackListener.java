package com.nd.cloudatlas.vtrack;

import android.view.View;

/**
 * Follows one tracked view: names its event, hands the view's event on, and hears when it was
 * tracked.
 */
public interface TrackListener {
    String getEventName();

    void onTracked();

    void dispatch(View v);
}
