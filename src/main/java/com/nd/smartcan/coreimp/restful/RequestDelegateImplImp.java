/*
 * Normalizes a URL through OkHttp's HttpUrl parser and returns the input unchanged when parsing
 * fails.
 */
package com.nd.smartcan.coreimp.restful;

import okhttp3.HttpUrl;

public class RequestDelegateImplImp implements IRequestDelegateImpl{
    @Override
    public String httpUrlEncode(String urlStr) {
        HttpUrl builder = HttpUrl.parse(urlStr);
        if (null != builder) {
            return builder.toString();
        } else {
            return urlStr;
        }
    }
}
