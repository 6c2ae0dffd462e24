package com.nd.sdp.anrmonitor.core;

import android.content.Context;

import com.nd.sdp.anrmonitor.core.internal.BlockInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * Settings of the block monitor (threshold, sample interval, packages) and the default block
 * handler; subclasses override what they need.
 */
public class BlockCanaryContext implements BlockInterceptor {
    private Context applicationContext;

    void provideContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public Context ApplicationContext() {
        return applicationContext;
    }

    public String provideQualifier() {
        return "unknown";
    }

    public String provideUid() {
        return "uid";
    }

    public String provideNetworkType() {
        return "unknown";
    }

    /** A main-thread message that takes longer than this (ms) is a block. */
    public long provideBlockThreshold() {
        return 1000;
    }

    /** Interval (ms) of the stack and CPU samples; by default the block threshold. */
    public long provideDumpInterval() {
        return provideBlockThreshold();
    }

    public List<String> concernPackages() {
        return null;
    }

    public List<String> provideWhiteList() {
        return new LinkedList<>();
    }

    public boolean displayNotification() {
        return false;
    }

    /** When true, no block is reported while a debugger is attached. */
    public boolean stopWhenDebugging() {
        return true;
    }

    @Override
    public void onBlock(Context context, BlockInfo blockInfo) {
    }
}
