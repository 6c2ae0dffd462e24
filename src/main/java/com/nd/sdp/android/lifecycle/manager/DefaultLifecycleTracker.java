package com.nd.sdp.android.lifecycle.manager;

import android.os.Bundle;

/**
 * LifecycleTracker that does nothing; subclasses override the events they need.
 */
public class DefaultLifecycleTracker implements LifecycleTracker {
    @Override
    public void onCreate(Bundle bundle) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
