/*
 * Tells the service loader which classes implement INetworkMonitorPlugin: the HTTP monitor plugin
 * and the diagnose plugin. @Keep stops code shrinking from removing this class.
 */
package com.nd.sdp.networkmonitor.base;

import android.support.annotation.Keep;

import com.nd.sdp.android.serviceloader.internal.IServiceProvider;
import com.nd.sdp.networkmonitor.ApmHttpNetworkMonitorPlugin;
import com.nd.sdp.plutodiagnose.ApmDiagnosePlugin;

import java.util.Arrays;
import java.util.Collection;

@Keep
public final class Provider_INetworkMonitorPlugin implements IServiceProvider<INetworkMonitorPlugin> {

    @Override
    public Collection<Class<? extends INetworkMonitorPlugin>> provide() {
        // Arrays.asList gives a fixed-size list, so the loader cannot add to or remove from it.
        return Arrays.asList(ApmHttpNetworkMonitorPlugin.class, ApmDiagnosePlugin.class);
    }
}
