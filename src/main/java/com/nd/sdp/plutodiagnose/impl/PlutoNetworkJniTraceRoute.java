/*
 * JNI trace-route variant; startTraceRoute ignores its arguments and returns null.
 */
package com.nd.sdp.plutodiagnose.impl;

import java.util.List;

public class PlutoNetworkJniTraceRoute extends AbsNetworkTraceRouter {

    @Override
    public List<String> startTraceRoute(String str, String message) {
        return null;
    }

}
