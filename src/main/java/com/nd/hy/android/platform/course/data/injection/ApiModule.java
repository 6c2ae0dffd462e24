/*
 * Supplies every part of the course REST client and joins them in provideApi, which builds a
 * Retrofit RestAdapter and creates the CourseApi proxy from it. The endpoint, HTTP client, request
 * interceptor and ObjectMapper are read from the ApiConfig, each falling back to a default when
 * unset. The log, the error handler and the converter (which wraps the mapper) are built here. The
 * config field is the only state and is read again on each provider call; @Singleton lets a
 * component build each value once.
 */
package com.nd.hy.android.platform.course.data.injection;

import android.support.annotation.NonNull;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.hy.android.commons.data.ObjectMapperUtils;
import com.nd.hy.android.platform.course.data.http.CourseErrorHandler;
import com.nd.hy.android.platform.course.data.http.JacksonBodyConverter;
import com.nd.hy.android.platform.course.data.protocol.ApiConfig;
import com.nd.hy.android.platform.course.data.protocol.CourseApi;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.Converter;

/**
 * <pre>
 * Dagger Module
 * </pre>
 */
@Module
public class ApiModule {

    /**
     * Must be non-null, since getEndpoint, provideClient, provideRequestInterceptor and
     * provideObjectMapper all dereference it.
     */
    @NonNull
    ApiConfig config;

    public ApiModule(@NonNull ApiConfig config) {
        this.config = config;
    }

    @Provides
    @Singleton
    public CourseApi provideApi(RestAdapter.Log log, Converter converter, RequestInterceptor interceptor,
                                ErrorHandler errorHandler, Client client) {

        // Log level NONE keeps requests and responses, headers and bodies included, out of
        // the provided log.
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(getEndpoint())
                .setLog(log)
                .setConverter(converter)
                .setClient(client)
                .setErrorHandler(errorHandler)
                .setLogLevel(RestAdapter.LogLevel.NONE);

        // interceptor may be null
        if (interceptor != null) {
            builder.setRequestInterceptor(interceptor);
        }

        // The proxy turns each CourseApi method call into an HTTP request against the endpoint,
        // with bodies passed through the converter and failures through the error handler.
        return builder.build().create(CourseApi.class);
    }

    /**
     * An unset or empty app.server.url property both fall through to config.getBaseUrl(); only a
     * non-empty value is used.
     */
    private String getEndpoint() {
        // The stand-in server's address, when set, takes the place of the configured one.
        String url = System.getProperty("app.server.url");
        if (url != null && !url.isEmpty()) {
            return url;
        }
        return config.getBaseUrl();
    }

    @Provides
    @Singleton
    public Client provideClient() {
        // Falling back to UrlConnectionClient here means provideApi always receives a non-null
        // client.
        Client client = config.getClient();
        if (client == null) {
            return new UrlConnectionClient();
        }
        return client;
    }

    @Provides
    @Singleton
    @NonNull
    public RequestInterceptor provideRequestInterceptor() {
        // Marked non-null; a null config value falls back to RequestInterceptor.NONE.
        RequestInterceptor interceptor = config.getRequestInterceptor();
        if (interceptor == null) {
            return RequestInterceptor.NONE;
        }
        return interceptor;
    }

    @Provides
    @Singleton
    public RestAdapter.Log provideLog() {
        return new RestAdapter.Log() {
            @Override
            public void log(String message) {
                // Every message goes to the Android debug log under the tag "data log".
                Log.d("data log", message);
            }
        };
    }

    @Provides
    @Singleton
    public Converter provideConverter(ObjectMapper objectMapper) {
        // Wraps the mapper from provideObjectMapper, so a mapper set in ApiConfig also governs how
        // request and response bodies are read and written.
        return new JacksonBodyConverter(objectMapper);
    }

    @Provides
    @Singleton
    public ObjectMapper provideObjectMapper() {
        // A mapper set in ApiConfig wins; otherwise the shared instance from ObjectMapperUtils is
        // used.
        ObjectMapper objectMapper = config.getObjectMapper();
        if (objectMapper != null) {
            return objectMapper;
        }
        return ObjectMapperUtils.getMapperInstance();
    }

    @Provides
    @Singleton
    public ErrorHandler provideErrorHandler() {
        // The handler is passed to setErrorHandler in provideApi, so failures from CourseApi calls
        // reach it.
        return new CourseErrorHandler();
    }

}
