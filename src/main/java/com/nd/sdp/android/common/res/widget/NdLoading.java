package com.nd.sdp.android.common.res.widget;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The kit's loading indicator: a spinning progress ring that turns while loading.
 */
public class NdLoading extends ProgressBar {

    public NdLoading(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public void startLoading() {
        setVisibility(VISIBLE);
        setIndeterminate(true);
    }
}
