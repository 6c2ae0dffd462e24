package com.nd.smartcan.coreimp.restful;

/** Encodes request URLs for RequestDelegateImpl. */
public interface IRequestDelegateImpl {
    String httpUrlEncode(String urlStr);
}
