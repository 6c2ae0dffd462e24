/*
 * Sampler used from API 26 that records nothing. doSample only logs, and getCpuRateInfo returns a
 * new empty state on each call. Its map therefore stays empty, and isCpuBusy returns false.
 */
package com.nd.sdp.anrmonitor.core;

import com.nd.apm.ApmLogger;
import com.nd.sdp.anrmonitor.core.bean.CpuRateState;

class CpuSamplerO extends CpuSampler  {
    private static final String TAG = "CpuSamplerO";

    public CpuSamplerO(long sampleInterval) {
        super(sampleInterval);
    }

    @Override
    public CpuRateState getCpuRateInfo() {
        return new CpuRateState();
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    void doSample() {
        ApmLogger.logVerbose("CpuSamplerO doSample");
    }
}
