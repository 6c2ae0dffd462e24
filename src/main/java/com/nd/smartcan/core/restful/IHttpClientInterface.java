package com.nd.smartcan.core.restful;

/** A request by method name, for script bridges. */
public interface IHttpClientInterface {
    String getFinalUrl();

    String getMethodString();

    void setMethod(String method);

    String getPostFields();

    boolean sendRequest();

    boolean isError();
}
