/*
 * Builds the ApiService proxies once, in a static initializer that runs when the enum class is
 * first used, and hands them out through getters. Two builders differ in how the user token
 * travels: the Java host builder sends it as an Authorization header, the net host builder as an
 * accessToken query pair. Both builders log every exchange at full level and print it only in
 * debug packages. Both use a Jackson converter that returns raw text for String results. The rx
 * proxies reuse the same builders with BizErrorHandler added, and one of them targets the Java
 * host with v1 replaced by v2.
 */
package com.nd.android.lesson.service.api;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.hy.android.commons.data.ObjectMapperUtils;
import com.nd.hy.android.commons.util.StreamUtils;
import com.nd.hy.android.commons.util.agent.UserAgent;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.AssistNetwork;
import com.nd.hy.android.hermes.assist.base.BaseConfig;
import com.nd.hy.android.hermes.assist.base.BizErrorHandler;
import com.nd.hy.android.hermes.assist.base.RetrofitActionHandler;
import com.nd.hy.android.hermes.frame.action.ActionExecutor;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.http.log.LogClient;
import com.nd.smartcan.commons.util.language.StringUtils;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.ConversionException;
import retrofit.converter.JacksonConverter;
import retrofit.mime.TypedInput;

public enum AppClient {
    INSTANCE;

    private static ApiService api;
    private static ApiService netApi;
    private static ApiService rxApi;
    private static ApiService rxV2Api;
    private static ApiService rxNetApi;

    /**
     * The token is read on every request, so a new login takes effect without rebuilding the
     * proxies; with an empty token no header at all is added, not even Content-Type or User-Agent.
     */
    private static RequestInterceptor interceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            if (!TextUtils.isEmpty(AssistModule.INSTANCE.getUserState().getToken())) {
                // The token is wrapped in double quotes, so a token abc becomes Bearer "abc".
                request.addHeader("Authorization", "Bearer \"" + AssistModule.INSTANCE.getUserState().getToken()+"\"");
                request.addHeader("Content-Type","application/json");
                String userAgent = UserAgent.getUserAgent(AppContextHolder.getContext());
                if (userAgent != null) {
                    request.addHeader("User-Agent",userAgent);
                }
            }
        }
    };
    /**
     * The net host takes the token as an accessToken query parameter instead of a header. This
     * interceptor is attached to the net builder and the one above to the Java host builder.
     */
    private static RequestInterceptor netInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            if (!TextUtils.isEmpty(AssistModule.INSTANCE.getUserState().getToken())) {
                request.addQueryParam("accessToken", AssistModule.INSTANCE.getUserState().getToken());
            }
        }
    };

    static {
        // both builders share one log client
        LogClient logClient = AssistNetwork.getInstance().getLogClient();
        // Builders are mutable and reused below: each build() captures the endpoint and error
        // handler set on the builder at that moment.
        RestAdapter.Builder adapter = new RestAdapter.Builder()
                .setRequestInterceptor(interceptor)
                .setClient(logClient)
                .setLog(new LogPrinter())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setConverter(new StringBodyConverter(ObjectMapperUtils.getMapperInstance()));

        RestAdapter.Builder netAdapter = new RestAdapter.Builder()
                .setRequestInterceptor(netInterceptor)
                .setClient(logClient)
                .setLog(new LogPrinter())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setConverter(new StringBodyConverter(ObjectMapperUtils.getMapperInstance()));
        api = adapter.setEndpoint(getJavaHost()).build().create(ApiService.class);
        netApi = netAdapter.setEndpoint(getNetHost()).build().create(ApiService.class);
        // Loading this class also installs RetrofitActionHandler as ActionExecutor's exception
        // handler.
        ActionExecutor.setExceptionHandler(new RetrofitActionHandler());

        // api and netApi were built before setErrorHandler was called, so only the three rx
        // proxies carry BizErrorHandler; moving these lines above the earlier builds would change
        // that.
        rxApi = adapter.setEndpoint(getJavaHost()).setErrorHandler(new BizErrorHandler()).build().create(ApiService.class);
        rxV2Api = adapter.setEndpoint(getJavaHost().replace("v1","v2")).setErrorHandler(new BizErrorHandler()).build().create(ApiService.class);
        rxNetApi = netAdapter.setEndpoint(getNetHost()).setErrorHandler(new BizErrorHandler()).build().create(ApiService.class);

    }

    /**
     * An empty or unset BaseConfig value falls back to the default. Hosts are read only during
     * static initialization, so later changes to BaseConfig do not reach the proxies already
     * built.
     */
    private static String getNetHost(){
        return StringUtils.isEmpty(BaseConfig.netHost) ? "https://openapi.demoapp.example/v3" : BaseConfig.netHost;
    }
    private static String getJavaHost(){
        return StringUtils.isEmpty(BaseConfig.javaHost) ? "https://webapi.demoapp.example/v1" : BaseConfig.javaHost;
    }

    /**
     * Each getter returns the single proxy built at class load, the same instance on every call.
     */
    public ApiService getApi() {
        return api;
    }
    public ApiService getNetApi() {
        return netApi;
    }
    public ApiService getRxApi() {return rxApi;}
    public ApiService getRxV2Api() {return rxV2Api;}
    public ApiService getRxNetApi() {return rxNetApi;}

    private static class StringBodyConverter extends JacksonConverter {

        private StringBodyConverter(ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            // Only an exact String result is read as raw text; every other type, including
            // wrappers that hold strings, goes through Jackson. Only reading is overridden, so
            // request bodies are still written as JSON.
            if (type.equals(String.class)) {
                try {
                    return StreamUtils.readString(body.in());
                } catch (IOException e) {
                    // A failed stream read is rethrown as ConversionException, so callers see it
                    // as a conversion error.
                    throw new ConversionException(e);
                }
            } else {
                return super.fromBody(body, type);
            }
        }
    }

    private static class LogPrinter implements RestAdapter.Log {

        @Override
        public void log(String message) {
            // The package name is checked for every message, e.g. a package ending in .debug
            // prints while others drop the text even though FULL logging still produces it.
            if (AppContextHolder.getContext().getPackageName().endsWith("debug")) {
                Log.d("demoapp-lesson", message);
            }
        }
    }
}
