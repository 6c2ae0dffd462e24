package com.hy.up91.android.edu;

import android.content.ComponentName;
import android.content.Intent;

import com.nd.hy.android.download.core.service.DownloadService;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric uses this in place of EduApplication in every test (its "Test" + application name
 * rule). It plays the part of the Android host: like the system, it hands the app's own download
 * service to whoever binds it (Robolectric otherwise answers a bind with a null binder).
 */
public class TestEduApplication extends EduApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, DownloadService.class),
                service.onBind(new Intent(this, DownloadService.class)));
    }
}
