package com.nd.sdp.plutodiagnose.impl;

import android.content.Context;

/**
 * Sends a network diagnose report.
 */
public interface IDiagnoseUploader {
    void upload(Context ctx, String report);

    boolean isRunning();

    void destroy();
}
