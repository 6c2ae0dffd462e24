package com.hy.up91.android.edu;

import com.nd.hy.android.hermes.frame.HermesApp;
import com.nd.hy.android.hermes.frame.service.RequestManager;

/**
 * The app's Application: the hermes frame sets up the context holder, the action handler, network
 * state, storage and time correction, then runs the app's own init chain.
 */
public class EduApplication extends HermesApp {

    @Override
    protected RequestManager createRequestManager() {
        return new RequestManager(this);
    }

    /**
     * Called by the frame on its background init thread.
     */
    @Override
    protected void onShutdown() {
    }

    @Override
    protected void onKill() {
    }
}
