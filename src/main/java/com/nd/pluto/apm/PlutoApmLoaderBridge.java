/*
 * Loader bridge whose config can be replaced after construction by assigning the inherited
 * plutoApmConfig field.
 */
package com.nd.pluto.apm;

import android.support.annotation.Keep;

import com.nd.apm.PlutoApmConfig;
import com.nd.apm.bridge.ILoaderBridge;

@Keep
public class PlutoApmLoaderBridge
        extends ILoaderBridge {

    public PlutoApmLoaderBridge(PlutoApmConfig plutoApmConfig) {
        super(plutoApmConfig);
    }

    @Override
    public void updatePlutoApmConfig(PlutoApmConfig plutoApmConfig) {
        this.plutoApmConfig = plutoApmConfig;
    }
}
