package com.hy.up91.android.edu;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.nd.hy.android.download.core.service.DownloadService;
import com.nd.hy.android.hermes.frame.service.RequestManager;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric uses this in place of EduApplication in every test (its "Test" + application name
 * rule). It plays the part of the Android host: like the system, it hands the app's own download
 * service to whoever binds it (Robolectric otherwise answers a bind with a null binder).
 */
public class TestEduApplication extends EduApplication {

    @Override
    protected RequestManager createRequestManager() {
        // called while the app is created; the binding is in place before the init chain's main-thread part runs
        new Handler(Looper.getMainLooper()).post(this::bindDownloadService);
        return super.createRequestManager();
    }

    private void bindDownloadService() {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, DownloadService.class),
                service.onBind(new Intent(this, DownloadService.class)));
    }
}
