package com.nd.smartcan.core.http;

/** An interceptor with flags; bit 0 keeps it in safe mode. */
public interface IApfInterceptor extends Interceptor {
    int getFlag();
}
