package com.nd.sdp.anrmonitor.core;

import android.content.Context;
import android.os.Looper;

/**
 * Entry of the block monitor: install with a context, then start and stop watching the main
 * looper.
 */
public final class BlockCanary {
    private static BlockCanary sInstance;
    private final BlockCanaryInternals mBlockCanaryCore;
    private boolean mMonitorStarted;

    private BlockCanary() {
        mBlockCanaryCore = BlockCanaryInternals.getInstance();
        mBlockCanaryCore.addBlockInterceptor(BlockCanaryInternals.getContext());
    }

    /**
     * Installs the settings and handler; the first install fixes them for the process.
     */
    public static synchronized BlockCanary install(Context context, BlockCanaryContext blockCanaryContext) {
        blockCanaryContext.provideContext(context);
        if (sInstance == null) {
            BlockCanaryInternals.setContext(blockCanaryContext);
            sInstance = new BlockCanary();
        }
        return sInstance;
    }

    public void start() {
        if (!mMonitorStarted) {
            mMonitorStarted = true;
            Looper.getMainLooper().setMessageLogging(mBlockCanaryCore.monitor);
        }
    }

    public void stop() {
        if (mMonitorStarted) {
            mMonitorStarted = false;
            Looper.getMainLooper().setMessageLogging(null);
            mBlockCanaryCore.stackSampler.stop();
            mBlockCanaryCore.cpuSampler.stop();
        }
    }
}
