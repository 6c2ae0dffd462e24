/*
 * Gives the service loader its implementations of IIMPushCallback. Here the list holds just one
 * class, DefaultIMPushCallback, and Arrays.asList makes that list fixed-size.
 */
package com.nd.sdp.android.im.push.sdk.callback;

import android.support.annotation.Keep;

import com.nd.sdp.android.im.push.callback.DefaultIMPushCallback;
import com.nd.sdp.android.serviceloader.internal.IServiceProvider;

import java.util.Arrays;
import java.util.Collection;

@Keep
public final class Provider_IIMPushCallback implements IServiceProvider<IIMPushCallback> {

    @Override
    public Collection<Class<? extends IIMPushCallback>> provide() {
        return Arrays.asList(DefaultIMPushCallback.class);
    }
}
