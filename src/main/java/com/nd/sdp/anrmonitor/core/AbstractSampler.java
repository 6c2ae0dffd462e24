/*
 * Each sampler owns one Runnable that calls doSample and reposts itself on a handler thread that
 * all samplers share and that is created on first use. mShouldSample decides both whether start
 * and stop act and whether that chain continues. A subclass supplies only doSample.
 */
package com.nd.sdp.anrmonitor.core;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Takes a sample every mSampleInterval ms on the sampler thread between start and stop.
 */
abstract class AbstractSampler {
    private static final Object LOCK = new Object();
    private static HandlerThread sThread;
    private static Handler sHandler;

    protected AtomicBoolean mShouldSample = new AtomicBoolean(false);
    protected long mSampleInterval;

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            doSample();
            // Checked after the sample, so a stop that lands during doSample still ends the chain.
            if (mShouldSample.get()) {
                getHandler().postDelayed(mRunnable, mSampleInterval);
            }
        }
    };

    public AbstractSampler(long sampleInterval) {
        // Zero or a negative interval becomes 300 ms, so the repost never spins without delay.
        mSampleInterval = sampleInterval <= 0 ? 300 : sampleInterval;
    }

    static Handler getHandler() {
        synchronized (LOCK) {
            if (sThread == null) {
                sThread = new HandlerThread("block-canary-sampler");
                sThread.start();
                sHandler = new Handler(sThread.getLooper());
            }
            return sHandler;
        }
    }

    public void start() {
        // getAndSet makes a second start while sampling a no-op; stop mirrors it below.
        if (mShouldSample.getAndSet(true)) {
            return;
        }
        // Drops a repost still pending from an earlier run, so only one chain is ever scheduled.
        getHandler().removeCallbacks(mRunnable);
        // The first sample comes at 80% of the threshold, so a block just over it has samples.
        getHandler().postDelayed(mRunnable, BlockCanaryInternals.getInstance().getSampleDelay());
    }

    public void stop() {
        if (!mShouldSample.getAndSet(false)) {
            return;
        }
        getHandler().removeCallbacks(mRunnable);
    }

    abstract void doSample();
}
