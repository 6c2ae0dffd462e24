/*
 * The kinds of network a device can be on: wifi, mobile or none.
 */
package com.nd.log.logreport.model;

public enum NetworkType {
    TypeWifi, TypeMobile, TypeNotConnect
}
