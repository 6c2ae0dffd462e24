/*
 * An enum singleton that lazily builds two Retrofit service proxies, one for each host, from the
 * same builder settings. Both getters are synchronized on INSTANCE, so when first calls overlap,
 * each proxy is still built only once and later calls get the cached one. Service methods return
 * RxJava Observables, so a request goes out only when someone subscribes. Error responses pass
 * through BizErrorHandler before reaching subscribers.
 */
package com.nd.hy.android.hermes.assist.service.api;

import android.util.Log;

import com.nd.hy.android.commons.data.ObjectMapperUtils;
import com.nd.hy.android.hermes.assist.AssistNetwork;
import com.nd.hy.android.hermes.assist.base.BaseConfig;
import com.nd.hy.android.hermes.assist.base.BizErrorHandler;
import com.nd.hy.android.hermes.assist.model.AppMarketEvaluateCreateVO;
import com.nd.hy.android.hermes.assist.model.AppMarketEvaluateVo;
import com.nd.hy.android.hermes.assist.model.Notification;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.converter.JacksonConverter;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import rx.Observable;

/**
 * The assist module's services: notices on the open API host (getApi) and app-store evaluation
 * records on the Java host (getJavaApi). Both go through the shared OkHttp client; failures come
 * out as BizException.
 */
public enum AppClient {
    /**
     * The only instance; the enum form gives a single lazily filled pair of proxies per process.
     */
    INSTANCE;

    public interface Api {
        @GET("/exception_notifications")
        Observable<List<Notification>> getExceptionNotifications(@Query("terminal") int terminal,
                                                                 @Query("version_code") String versionCode);
    }

    public interface JavaApi {
        /**
         * Returns the raw Response, so no body is converted and the caller reads only status and
         * headers.
         */
        @POST("/app_market_evaluates")
        Observable<Response> createEvaluateRecord(@Body AppMarketEvaluateCreateVO createVo);

        @GET("/app_market_evaluates/latest")
        Observable<AppMarketEvaluateVo> getEvaluateRecord(@Query("terminal") int terminal,
                                                          @Query("package_name") String packageName,
                                                          @Query("version") String version);
    }

    private Api api;
    private JavaApi javaApi;

    /**
     * Only the endpoint differs between the two services. BASIC logging writes the request line
     * and the response status and time to logcat under "assist-api", without bodies.
     */
    private static RestAdapter.Builder builder(String endpoint) {
        return new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setClient(AssistNetwork.getInstance().getLogClient())
                .setConverter(new JacksonConverter(ObjectMapperUtils.getMapperInstance()))
                .setErrorHandler(new BizErrorHandler())
                .setLog(message -> Log.d("assist-api", message))
                .setLogLevel(RestAdapter.LogLevel.BASIC);
    }

    public synchronized Api getApi() {
        // BaseConfig.netHost is read only on the first call; changing it later does not rebuild
        // the cached proxy.
        if (api == null) api = builder(BaseConfig.netHost).build().create(Api.class);
        return api;
    }

    public synchronized JavaApi getJavaApi() {
        // Same caching as getApi, with BaseConfig.javaHost read once.
        if (javaApi == null) javaApi = builder(BaseConfig.javaHost).build().create(JavaApi.class);
        return javaApi;
    }
}
