/*
 * Supplies the four monitor loader classes (database, network, block and crash) as the IQCLoader
 * implementations for the service-loader interface; @Keep stops code shrinking from removing this
 * provider.
 */
package com.nd.apm;

import android.support.annotation.Keep;

import com.nd.sdp.android.serviceloader.internal.IServiceProvider;
import com.nd.sdp.anrmonitor.BlockLoader;
import com.nd.sdp.crashmonitor.CrashLoader;
import com.nd.sdp.databasemonitor.DatabaseLoader;
import com.nd.sdp.networkmonitor.NetworkLoader;

import java.util.Arrays;
import java.util.Collection;

/**
 * IQCLoader类型实现类的service provider 接口
 */
@Keep
public final class Provider_IQCLoader implements IServiceProvider<IQCLoader> {
    @Override
    public Collection<Class<? extends IQCLoader>> provide() {
        // The returned list is fixed-size and keeps this order.
        return Arrays.asList(
                DatabaseLoader.class,
                NetworkLoader.class,
                BlockLoader.class,
                CrashLoader.class
        );
    }
}
