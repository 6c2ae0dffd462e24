package com.nd.smartcan.core.http;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/** Lets the app look at (and replace) each response of the other HTTP stacks. */
public interface IMafRetrofitHandler {
    Response process(Request request, Response response) throws IOException;
}
