/*
 * Supplies the plugin classes registered for BasePushPlugin, as a fixed list with the Xiaomi
 * plugin first and the vivo plugin second.
 */
package com.nd.sdp.hyacinthpush.core;

import android.support.annotation.Keep;

import com.nd.sdp.android.serviceloader.internal.IServiceProvider;
import com.nd.sdp.push.vivo.VivoPushPlugin;
import com.nd.sdp.push.xiaomi.XiaoMiPushPlugin;

import java.util.Arrays;
import java.util.Collection;

@Keep
public final class Provider_BasePushPlugin implements IServiceProvider<BasePushPlugin> {
    @Override
    public Collection<Class<? extends BasePushPlugin>> provide() {
        return Arrays.asList(XiaoMiPushPlugin.class, VivoPushPlugin.class);
    }
}
