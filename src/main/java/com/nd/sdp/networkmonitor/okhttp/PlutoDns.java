/*
 * Wraps another OkHttp Dns resolver and stamps DNS start and end times on the record's latest
 * index around the delegated lookup. When the record or its index is absent, it logs instead of
 * stamping.
 */
package com.nd.sdp.networkmonitor.okhttp;

import com.nd.pluto.apm.extend.strategy.StrategyLogger;
import com.nd.sdp.networkmonitor.collect.NetworkRecord;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

public class PlutoDns implements Dns {
    Dns ori;
    NetworkRecord record;

    public PlutoDns(Dns ori, NetworkRecord record) {
        this.ori = ori;
        this.record = record;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {

        // Timing is best-effort: a missing record or index is only logged, and the lookup still
        // goes ahead.
        if (null == record || null == record.getLastIndex()) {
            StrategyLogger.log("apm-network", 0, "PlutoDns-lookup1 NetworkRecord is null", new Exception("ResponseBodyImp4Ni complete transferData is null"),
                    1, "");
        } else {
            record.getLastIndex().setDnsStart(System.currentTimeMillis());
        }

        // An exception from the delegate propagates unchanged, and in that case the end time is
        // never set.
        List<InetAddress> ret = ori.lookup(hostname);

        if (null == record || null == record.getLastIndex()) {
            StrategyLogger.log("apm-network", 0, "PlutoDns-lookup2 NetworkRecord is null", new Exception("ResponseBodyImp4Ni complete transferData is null"),
                    1, "");
        } else {
            record.getLastIndex().setDnsEnd(System.currentTimeMillis());

        }
        return ret;
    }
}
