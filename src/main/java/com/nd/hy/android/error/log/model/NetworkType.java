/*
 * Network state as one of three values: Wi-Fi, mobile data or no connection.
 */
package com.nd.hy.android.error.log.model;

public enum NetworkType {
    TypeWifi, TypeMobile, TypeNotConnect
}
