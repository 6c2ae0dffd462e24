package com.nd.hy.android.hermes.frame;

import com.nd.hy.android.commons.time.TimeProvider;
import com.nd.hy.android.hermes.frame.service.RequestManager;

/**
 * The app as the framework expects it: a HermesApp giving the request manager and a server clock
 * one hour ahead of the device.
 */
public class TestHermesApp extends HermesApp implements TimeProvider {

    public static final long SERVER_AHEAD_MS = 3600_000L;

    public volatile boolean backgroundInitDone;
    public volatile boolean postInitDone;
    public volatile boolean readyAtPostInit;

    @Override
    protected RequestManager createRequestManager() {
        return new RequestManager(this);
    }

    @Override
    protected void onShutdown() {
        backgroundInitDone = true;
    }

    @Override
    protected void onKill() {
    }

    @Override
    protected void onPostInit() {
        readyAtPostInit = HermesApp.isAppReady();
        postInitDone = true;
    }

    @Override
    public long getTimeMillis() {
        return System.currentTimeMillis() + SERVER_AHEAD_MS;
    }
}
