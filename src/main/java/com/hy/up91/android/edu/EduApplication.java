package com.hy.up91.android.edu;

import android.os.Handler;
import android.os.Looper;

import com.nd.hy.android.hermes.frame.HermesApp;
import com.nd.hy.android.hermes.frame.service.RequestManager;
import com.nd.smartcan.accountclient.UCEnv;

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
     * Called by the frame on its background init thread: the app's init chain (BeikaoPlatformHelper).
     * Config, services and the account client are set up here; what touches the UI (theme, image
     * loader, receivers) and the course-study platform run on the main thread.
     */
    @Override
    protected void onShutdown() {
        final BeikaoPlatformHelper helper = BeikaoPlatformHelper.getInstance();
        helper.init2(this);
        helper.initServices();
        helper.initAccount(UCEnv.Product);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                helper.start();
                helper.initCourseStudy();
            }
        });
    }

    @Override
    protected void onKill() {
        BeikaoPlatformHelper.getInstance().release();
    }
}
