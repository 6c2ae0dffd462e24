package com.nd.hy.android.auth.api;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.hy.android.commons.data.ObjectMapperUtils;
import com.nd.hy.android.commons.util.StreamUtils;
import com.nd.hy.android.commons.util.agent.UserAgent;
import com.nd.hy.android.hermes.frame.base.AppContextProvider;
import com.nd.hy.android.http.log.HttpLogClient;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.ConversionException;
import retrofit.converter.JacksonConverter;
import retrofit.mime.TypedInput;

/**
 * Builds the Retrofit proxy for HyAuthApi, with one enum constant per server. Both constants share
 * the same setup: HttpLogClient transport, the shared User-Agent interceptor and ResponseConverter
 * for replies. Only the default endpoint differs between them.
 */
public enum HyAuthClient implements ApiFactory {

    RELEASE {
        @Override
        public HyAuthApi generateApi() {
            // Both constants read the app.server.url system property, so when it is set, RELEASE
            // and TEST reach the same host.
            RestAdapter.Builder builder = new RestAdapter.Builder()
                    .setEndpoint(System.getProperty("app.server.url", "https://userapi.101.com"))
                    .setLog(new LogPrinter())
                    .setClient(new HttpLogClient(AppContextProvider.getContext()))
                    .setConverter(new ResponseConverter(ObjectMapperUtils.getMapperInstance()))
                    // request bodies carry passwords and tokens, so they are not logged
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setRequestInterceptor(interceptor);
            // Each call builds a new adapter and proxy; nothing is cached here.
            return builder.build().create(HyAuthApi.class);
        }
    },

    TEST {
        @Override
        public HyAuthApi generateApi() {
            RestAdapter.Builder builder = new RestAdapter.Builder()
                    .setEndpoint(System.getProperty("app.server.url", "http://test.userapi.huayu.nd"))
                    .setLog(new LogPrinter())
                    .setClient(new HttpLogClient(AppContextProvider.getContext()))
                    .setConverter(new ResponseConverter(ObjectMapperUtils.getMapperInstance()))
                    // request bodies carry passwords and tokens, so they are not logged
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setRequestInterceptor(interceptor);
            return builder.build().create(HyAuthApi.class);
        }
    };

    /**
     * Shared by both constants; runs before every request and fetches the context and agent string
     * anew each time.
     */
    private static RequestInterceptor interceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            String userAgent = UserAgent.getUserAgent(AppContextProvider.getContext());
            // When UserAgent returns null, no User-Agent header is added.
            if(userAgent != null){
                request.addHeader("User-Agent", userAgent);
            }
        }
    };

    private static class LogPrinter implements RestAdapter.Log {
        @Override
        public void log(String message) {
            Log.d("WeatherClient", message);
        }
    }

    /**
     * Methods declared to return String receive the raw body text; every other type goes to the
     * Jackson mapper from ObjectMapperUtils.
     */
    private static class ResponseConverter extends JacksonConverter {

        private ResponseConverter(ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        public Object fromBody(TypedInput typedInput, Type type) throws ConversionException {
            if (type.equals(String.class)) {
                try {
                    return StreamUtils.readToString(typedInput.in());
                } catch (IOException e) {
                    // Read failures are wrapped so that Retrofit reports them as conversion
                    // errors.
                    throw new ConversionException(e);
                }
            } else {
                return super.fromBody(typedInput, type);
            }
        }
    }
}
