package com.hy.up91.android.edu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.core.security.SecurityDelegate;

import org.robolectric.util.ReflectionHelpers;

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

    /**
     * Waits for the account SDK's own init (its stored user, its request signing), which UCManager.init leaves to a
     * pool thread: its last step adds the SDK's error handler to the request layer.
     */
    public static void accountSdkReady() {
        Object account = ReflectionHelpers.getField(ReflectionHelpers.getField(UCManager.getInstance(), "configuration"),
                "ucManagerInterface");
        Loopers.idleUntil(() -> ReflectionHelpers.<java.util.List<?>>getField(SecurityDelegate.getInstance(), "mErrorHandlers")
                .contains(ReflectionHelpers.getField(account, "mErrorHandler")));
    }
}
