package com.nd.hy.android.hermes.assist.download;

import com.nd.hy.android.hermes.assist.base.BaseConfig;

import rxhttp.wrapper.annotation.DefaultDomain;

/**
 * 接口配置
 */
public class ApiConfig {

    /**
     * 默认域名
     */
    @DefaultDomain
    public static String defaultDomain = BaseConfig.apiBaseUrl;
}
