package com.hy.up91.android.edu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.nd.hy.android.hermes.frame.Loopers;

/**
 * Waits for the app's init chain (EduApplication: BeikaoPlatformHelper on the frame's background
 * init thread, its UI part posted to the main looper) to have run.
 */
public final class AppChain {

    private AppChain() {
    }

    public static void initServicesAndAccount(Application app) throws InterruptedException {
        // this test's app: the frame's ready flag is static and stays set from an earlier test's app
        Loopers.idleUntil(() -> ((TestEduApplication) app).initialized);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
