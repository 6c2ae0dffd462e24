/*
 * Network settings the app must supply to the data layer: a base URL that is marked non-null, the
 * Retrofit client, a request interceptor and the Jackson ObjectMapper.
 */
package com.nd.hy.android.platform.course.data.protocol;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.databind.ObjectMapper;

import retrofit.RequestInterceptor;
import retrofit.client.Client;

/**
 * 网络请求基础配置信息，数据层使用，App 必须实现
 */
public interface ApiConfig {

    @NonNull
    String getBaseUrl();

    Client getClient();

    RequestInterceptor getRequestInterceptor();

    ObjectMapper getObjectMapper();
}
