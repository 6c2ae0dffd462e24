package com.nd.sdp.android.lifecycle.manager;

import android.os.Bundle;

/**
 * Receiver of the host's lifecycle events.
 */
public interface LifecycleListener {
    void onCreate(Bundle bundle);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
