package com.nd.hy.android.video.plugins.network.core;

/**
 * The kind of network the device is on.
 */
public enum NetworkType {
    TypeWifi, TypeMobile, TypeNotConnect
}
