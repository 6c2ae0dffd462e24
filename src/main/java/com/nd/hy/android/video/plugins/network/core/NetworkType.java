package com.nd.hy.android.video.plugins.network.core;

/**
 * The kind of network the device is on, as the video plugins tell it.
 */
public enum NetworkType {
    TypeWifi, TypeMobile, TypeNotConnect
}
