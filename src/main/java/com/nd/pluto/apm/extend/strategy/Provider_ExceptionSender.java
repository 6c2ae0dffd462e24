/*
 * Registers ExceptionSenderImp with the annotation service loader as the one ExceptionSender
 * implementation here; @Keep stops code shrinking from removing or renaming it.
 */
package com.nd.pluto.apm.extend.strategy;

import android.support.annotation.Keep;

import com.nd.android.exception.ExceptionSenderImp;
import com.nd.sdp.android.serviceloader.internal.IServiceProvider;

import java.util.Arrays;
import java.util.Collection;

@Keep
public final class Provider_ExceptionSender implements IServiceProvider<ExceptionSender> {
  @Override public Collection<Class<? extends ExceptionSender>> provide() {
    return Arrays.asList(ExceptionSenderImp.class);
  }
}
