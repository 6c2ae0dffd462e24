/*
 * Picks a trace-route implementation by useJni, building a new one on every getInstance call and
 * storing it in the shared static instance.
 */
package com.nd.sdp.plutodiagnose.impl;

import java.util.List;

public abstract class AbsNetworkTraceRouter {

    static AbsNetworkTraceRouter instance;

    public static AbsNetworkTraceRouter getInstance(boolean useJni){
        if(useJni){
            instance = new PlutoNetworkJniTraceRoute();
        }else{
            instance = new PlutoNetworkTraceRoute();
        }
        return instance;
    }

    public abstract List<String> startTraceRoute(String host, String apmUrl);
}
