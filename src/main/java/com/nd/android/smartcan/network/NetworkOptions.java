/*
 * Holds one process-wide UrlConverter in a static field; it is null until set, and each set
 * replaces it.
 */
package com.nd.android.smartcan.network;

import com.nd.android.smartcan.network.base.UrlConverter;

public class NetworkOptions {

    private static UrlConverter mConverter;

    public static void setUrlConverter(UrlConverter converter) {
        mConverter = converter;
    }

    public static UrlConverter getUrlConverter() {
        return mConverter;
    }

}
