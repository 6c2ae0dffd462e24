package com.nd.smartcan.core.http;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/** Handles responses that announce server maintenance. */
public interface IMaintenanceRetrofitHandler {
    Response process(Request request, Response response) throws IOException;
}
