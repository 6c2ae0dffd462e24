/*
 * Service-loaded entry point for database monitoring. onCreate records the start time and copies
 * the slow-SQL threshold from the configuration into a static field that DatabaseTrace reads on
 * each traced call. The other lifecycle hooks do nothing.
 */
package com.nd.sdp.databasemonitor;

import android.content.Context;

import com.nd.apm.IQCLoader;
import com.nd.apm.QCType;
import com.nd.apm.Strategy;
import com.nd.apm.bridge.ILoaderBridge;
import com.nd.sdp.android.serviceloader.annotation.Service;

@Service(IQCLoader.class)
public class DatabaseLoader implements IQCLoader {
    /**
     * Stays 0 until onCreate runs.
     */
    private static long sStartMillis;
    /**
     * Default threshold in milliseconds, used until onCreate replaces it.
     */
    protected static long databaseExecuteLimitMillis = 500;

    @Override
    public void onCreate(Context context, ILoaderBridge pLoaderBridge) {
        sStartMillis = System.currentTimeMillis();
        try {
            // Any exception here is swallowed so loader creation cannot fail on it, and the
            // previous threshold stays in effect.
            databaseExecuteLimitMillis = pLoaderBridge.getPlutoApmConfig().getDatabaseExecuteLimitMillis();
        } catch (Exception pE) {
        }
    }

    @Override
    public void onDestroy(Context context) {

    }

    @Override
    public void onUpload(Context context, Strategy strategy) {

    }

    @Override
    public void onRecycle(Context context) {

    }

    @Override
    public QCType getType() {
        return QCType.DATABASE;
    }

    public static long getStartMillis() {
        return sStartMillis;
    }



}
