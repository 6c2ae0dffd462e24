/*
 * Singleton that wires a stack sampler, a CPU sampler and a LooperMonitor together, then passes
 * each detected main-thread block to registered interceptors. setContext must be called before the
 * first getInstance, because the constructor reads intervals and thresholds from the static
 * context. When the monitor reports a block, a fresh thread gathers stacks and CPU samples for
 * that time window into a BlockInfo. It then calls each interceptor in registration order.
 */
package com.nd.sdp.anrmonitor.core;

import android.os.Build;
import android.os.Looper;

import com.nd.sdp.anrmonitor.core.internal.BlockInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class BlockCanaryInternals {

    // singleton
    private static BlockCanaryInternals sInstance = null;
    /**
     * Static and shared by all callers; a null value here makes the constructor fail.
     */
    private static BlockCanaryContext sContext;
    /**
     * Interceptors run in the order they were added.
     */
    private List<BlockInterceptor> mInterceptorChain = new LinkedList<>();

    LooperMonitor monitor;
    StackSampler stackSampler;
    CpuSampler cpuSampler;

    public BlockCanaryInternals() {
        stackSampler = new StackSampler(
                Looper.getMainLooper().getThread(),
                sContext.provideDumpInterval());

        // From API 26 the CPU sampler records nothing, so its readings are empty and it never
        // reports busy.
        if (Build.VERSION.SDK_INT < 26) {
            cpuSampler = new CpuSamplerCommon(sContext.provideDumpInterval());
        } else {
            cpuSampler = new CpuSamplerO(sContext.provideDumpInterval());
        }

        // Each block event starts its own thread, so stack and CPU collection happen off the main
        // thread.
        setMonitor(new LooperMonitor(new LooperMonitor.BlockListener() {

            @Override
            public void onBlockEvent(long realTimeStart, long realTimeEnd,
                                     long threadTimeStart, long threadTimeEnd) {
                // Get recent thread-stack entries and cpu usage
                new Thread(new OnBlockDispatch(realTimeStart, realTimeEnd, threadTimeStart, threadTimeEnd)).start();
            }
        }, getContext().provideBlockThreshold(),
                getContext().stopWhenDebugging()));

    }

    /**
     * Carries one block's wall-clock and thread-time bounds to the dispatch thread.
     */
    public class OnBlockDispatch implements Runnable {
        long realTimeStart;
        long realTimeEnd;
        long threadTimeStart;
        long threadTimeEnd;

        public OnBlockDispatch(long realTimeStart, long realTimeEnd, long threadTimeStart, long threadTimeEnd) {
            this.realTimeStart = realTimeStart;
            this.realTimeEnd = realTimeEnd;
            this.threadTimeStart = threadTimeStart;
            this.threadTimeEnd = threadTimeEnd;
        }

        @Override
        public void run() {
            // Copies the stack entries sampled inside the block window.
            ArrayList<String> list = new ArrayList<>
                    (stackSampler.getThreadStackEntries(realTimeStart, realTimeEnd));
            // A block with no stack samples in its window is dropped, and no interceptor is
            // called.
            if (!list.isEmpty()) {
                final BlockInfo blockInfo = BlockInfo.newInstance()
                        .setMainThreadTimeCost(realTimeStart, realTimeEnd, threadTimeStart, threadTimeEnd)
                        .setCpuBusyFlag(cpuSampler.isCpuBusy(realTimeStart, realTimeEnd))
                        .setRecentCpuRate(cpuSampler.getCpuRateInfo())
                        .setThreadStackEntries(list);

                if (mInterceptorChain == null || mInterceptorChain.size() == 0) { return; }
                for (BlockInterceptor interceptor : mInterceptorChain) {
                    interceptor.onBlock(getContext().ApplicationContext(), blockInfo);
                }
            }
        }
    }

    static BlockCanaryInternals getInstance() {
        if (sInstance == null) {
            synchronized (BlockCanaryInternals.class) {
                if (sInstance == null) {
                    sInstance = new BlockCanaryInternals();
                }
            }
        }
        return sInstance;
    }

    public static BlockCanaryContext getContext() {
        return sContext;
    }

    public static void setContext(BlockCanaryContext context) {
        sContext = context;
    }

    void addBlockInterceptor(BlockInterceptor interceptor) {
        mInterceptorChain.add(interceptor);
    }

    private void setMonitor(LooperMonitor monitor) {
        this.monitor = monitor;
    }

    /**
     * 80% of the block threshold: a 3000 ms threshold gives 2400 ms.
     */
    long getSampleDelay() {
        return (long) (BlockCanaryInternals.getContext().provideBlockThreshold() * 0.8f);
    }

}
