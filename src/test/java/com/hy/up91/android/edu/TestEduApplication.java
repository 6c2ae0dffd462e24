package com.hy.up91.android.edu;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.nd.hy.android.download.core.service.DownloadService;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.hy.android.hermes.frame.service.RequestManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric uses this in place of EduApplication in every test (its "Test" + application name
 * rule). It plays the part of the Android host: like the system, it hands the app's own download
 * service to whoever binds it (Robolectric otherwise answers a bind with a null binder).
 */
public class TestEduApplication extends EduApplication {

    /** Set when this app's init chain has run to its end (the frame's post-init task). */
    volatile boolean initialized;

    @Override
    protected void onPostInit() {
        super.onPostInit();
        initialized = true;
    }

    /** Robolectric ends each test with this: the test's app and screens finish their work in it. */
    @Override
    public void onTerminate() {
        Loopers.idleUntil(() -> initialized); // its init chain
        Screens.settle();
        // the bus's listeners are held for the JVM's life: this test's screens hear no later test's events
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(com.nd.hy.android.commons.bus.EventBus2.class, "listeners")).clear();
        super.onTerminate();
    }

    @Override
    protected RequestManager createRequestManager() {
        // called while the app is created, before the init chain binds the service; as with
        // BIND_AUTO_CREATE, the service is created before the connection reaches the app
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class);
        DownloadService service = controller.get();
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, DownloadService.class),
                service.onBind(new Intent(this, DownloadService.class)));
        new Handler(Looper.getMainLooper()).post(controller::create);
        return super.createRequestManager();
    }
}
