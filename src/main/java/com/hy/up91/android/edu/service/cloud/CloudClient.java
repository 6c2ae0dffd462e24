package com.hy.up91.android.edu.service.cloud;

import android.text.TextUtils;

import com.hy.up91.android.edu.base.config.AppConfig;
import com.hy.up91.android.edu.base.config.ProductConfig;
import com.nd.hy.android.commons.data.ObjectMapperUtils;
import com.nd.hy.android.hermes.assist.AssistNetwork;

import retrofit.RestAdapter;
import retrofit.converter.JacksonConverter;

/**
 * The video cloud API (VideoCloudApi) over Retrofit, against the app's API host; built on first use,
 * after the app's config has been read.
 */
public enum CloudClient {
    INSTANCE;

    private static final VideoCloudApi api = new RestAdapter.Builder()
            .setEndpoint(TextUtils.isEmpty(AppConfig.apiHost) ? ProductConfig.apiHost : AppConfig.apiHost)
            .setClient(AssistNetwork.getInstance().getLogClient())
            .setConverter(new JacksonConverter(ObjectMapperUtils.getMapperInstance()))
            .build().create(VideoCloudApi.class);

    public VideoCloudApi getApi() {
        return api;
    }
}
