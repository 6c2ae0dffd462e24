package com.hy.up91.android.edu.service.api;

import android.text.TextUtils;
import android.util.Log;

import com.hy.up91.android.edu.base.config.AppConfig;
import com.hy.up91.android.edu.base.config.ProductConfig;
import com.nd.hy.android.commons.data.ObjectMapperUtils;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.AssistNetwork;
import com.nd.hy.android.hermes.assist.base.BizErrorHandler;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.JacksonConverter;

/**
 * The app's own API (EduApi) over Retrofit: a plain proxy for the synchronous calls and one whose
 * errors come back as business errors for the Rx calls; both against the app's API host, with the
 * signed-in user's token. Built on first use, after the app's config has been read.
 */
public enum AppClient {
    INSTANCE;

    /**
     * The plain API, as Kotlin callers read it (AppClient.api).
     */
    public static EduApi api;

    private static EduApi rxApi;

    private static final RequestInterceptor interceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            String token = AssistModule.INSTANCE.getUserState().getToken();
            if (!TextUtils.isEmpty(token)) {
                request.addHeader("Authorization", "Bearer \"" + token + "\"");
            }
        }
    };

    static {
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(getHost())
                .setClient(AssistNetwork.getInstance().getLogClient())
                .setRequestInterceptor(interceptor)
                .setConverter(new JacksonConverter(ObjectMapperUtils.getMapperInstance()))
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(String message) {
                        Log.d("91up-edu", message);
                    }
                })
                .setLogLevel(RestAdapter.LogLevel.BASIC);
        api = builder.build().create(EduApi.class);
        rxApi = builder.setErrorHandler(new BizErrorHandler()).build().create(EduApi.class);
    }

    private static String getHost() {
        return TextUtils.isEmpty(AppConfig.apiHost) ? ProductConfig.apiHost : AppConfig.apiHost;
    }

    public EduApi getApi() {
        return api;
    }

    public static EduApi getRxApi() {
        return rxApi;
    }
}
