/*
 * The main looper calls println once before and once after each message it dispatches, and
 * mPrintingStarted alternates between those two calls. The first records wall-clock and thread
 * time and starts the samplers. The second measures the wall-clock span, calls the listener when
 * it exceeds the threshold, and then stops the samplers. The fields are not synchronized, since
 * they are meant to be used only from the looper's own thread.
 */
package com.nd.sdp.anrmonitor.core;

import android.os.Debug;
import android.os.SystemClock;
import android.util.Printer;

/**
 * Set as the main looper's message logging: times each dispatched message and reports one that
 * takes longer than the threshold. The samplers run while a message is dispatched.
 */
class LooperMonitor implements Printer {

    interface BlockListener {
        /**
         * Receives wall-clock start and end and the thread's CPU time at start and end, so a
         * listener can compare time spent running with time spent waiting.
         */
        void onBlockEvent(long realStartTime, long realTimeEnd, long threadTimeStart, long threadTimeEnd);
    }

    private final long mBlockThresholdMillis;
    private final BlockListener mBlockListener;
    private final boolean mStopWhenDebugging;
    private long mStartTimestamp;
    private long mStartThreadTimestamp;
    private boolean mPrintingStarted;

    LooperMonitor(BlockListener blockListener, long blockThresholdMillis, boolean stopWhenDebugging) {
        if (blockListener == null) {
            throw new IllegalArgumentException("blockListener should not be null.");
        }
        mBlockListener = blockListener;
        mBlockThresholdMillis = blockThresholdMillis;
        mStopWhenDebugging = stopWhenDebugging;
    }

    @Override
    public void println(String x) {
        // Returning before the toggle leaves timing and samplers untouched while a debugger is
        // attached.
        if (mStopWhenDebugging && Debug.isDebuggerConnected()) {
            return;
        }
        if (!mPrintingStarted) {
            mStartTimestamp = System.currentTimeMillis();
            mStartThreadTimestamp = SystemClock.currentThreadTimeMillis();
            mPrintingStarted = true;
            startDump();
        } else {
            final long endTime = System.currentTimeMillis();
            mPrintingStarted = false;
            // Strictly greater: with a threshold of 1000, a message from 5000 to 6200 (1200 ms) is
            // reported, while one lasting exactly 1000 ms is not.
            if (endTime - mStartTimestamp > mBlockThresholdMillis) {
                mBlockListener.onBlockEvent(mStartTimestamp, endTime, mStartThreadTimestamp,
                        SystemClock.currentThreadTimeMillis());
            }
            // Stopped after the listener returns, so the samplers are still running while
            // onBlockEvent works.
            stopDump();
        }
    }

    private void startDump() {
        BlockCanaryInternals internals = BlockCanaryInternals.getInstance();
        // Null checks let dispatching go on even when a sampler has not been created.
        if (internals.stackSampler != null) internals.stackSampler.start();
        if (internals.cpuSampler != null) internals.cpuSampler.start();
    }

    private void stopDump() {
        BlockCanaryInternals internals = BlockCanaryInternals.getInstance();
        if (internals.stackSampler != null) internals.stackSampler.stop();
        if (internals.cpuSampler != null) internals.cpuSampler.stop();
    }
}
