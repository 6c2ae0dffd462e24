/*
 * Registers DatabaseStrategy with the annotation service loader as the one UserStrategy
 * implementation here; @Keep stops code shrinking from removing or renaming it.
 */
package com.nd.pluto.apm.extend.strategy;

import android.support.annotation.Keep;

import com.nd.sdp.android.serviceloader.internal.IServiceProvider;
import com.nd.sdp.databasemonitor.DatabaseStrategy;

import java.util.Arrays;
import java.util.Collection;

@Keep
public final class Provider_UserStrategy implements IServiceProvider<UserStrategy> {
  @Override public Collection<Class<? extends UserStrategy>> provide() {
    return Arrays.asList(DatabaseStrategy.class);
  }
}
