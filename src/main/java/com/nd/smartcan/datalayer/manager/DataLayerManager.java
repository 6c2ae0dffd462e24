package com.nd.smartcan.datalayer.manager;

import android.app.Application;

/** Entry of the data layer: hands the application to the SDK manager. */
public final class DataLayerManager {
    private DataLayerManager() {
    }

    public static void setApp(Application app) {
        SdkManager.sharedManager().setApp(app);
    }
}
