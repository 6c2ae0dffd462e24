package com.nd.sdp.anrmonitor.core;

import android.content.Context;

import com.nd.sdp.anrmonitor.core.internal.BlockInfo;

/**
 * Told of every main-thread block that the monitor catches.
 */
public interface BlockInterceptor {
    void onBlock(Context context, BlockInfo blockInfo);
}
