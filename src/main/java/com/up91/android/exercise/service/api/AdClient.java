/*
 * Builds three Retrofit proxies of ExerciseApi once per process, when the enum is first touched,
 * each bound to a different advertising host and returned by its own getter. All three share a
 * debug logger and a converter that returns the raw response text for methods declared to return
 * String and Jackson-parsed JSON otherwise. The static block reads the application context from
 * AppContextHolder at that moment. It also installs a global exception handler on ActionExecutor.
 */
package com.up91.android.exercise.service.api;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.hy.android.commons.data.ObjectMapperUtils;
import com.nd.hy.android.commons.util.StreamUtils;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.base.FallbackClient;
import com.nd.hy.android.hermes.assist.base.RetrofitActionHandler;
import com.nd.hy.android.hermes.frame.action.ActionExecutor;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.ConversionException;
import retrofit.converter.JacksonConverter;
import retrofit.mime.TypedInput;

public enum AdClient {

    INSTANCE;

    /**
     * These fields are static and assigned only inside the static block, so they are set before
     * INSTANCE can be reached and are never reassigned.
     */
    private static ExerciseApi smApi;
    private static ExerciseApi adApi;
    private static ExerciseApi yzApi;

    static {
        // Unlike the two adapters below, this one sets no HTTP client, so Retrofit uses its
        // default. It logs fully only while AssistSession is not yet initialized, a check made
        // once here.
        RestAdapter adapter1 = new RestAdapter.Builder()
                .setEndpoint("http://api.snmi.cn")
                .setLog(new LogPrinter())
                .setConverter(new StringAwareConverter(ObjectMapperUtils.getMapperInstance()))
                .setLogLevel(AssistSession.getInstance().isInitialized() ?
                        RestAdapter.LogLevel.NONE : RestAdapter.LogLevel.FULL)
                .setRequestInterceptor(RequestInterceptor.NONE)
                .build();

        // Sends requests through a FallbackClient built from the application context and always
        // logs at FULL, as does the adapter after it.
        RestAdapter adapter2 = new RestAdapter.Builder()
                .setEndpoint("http://open.adview.cn")
                .setLog(new LogPrinter())
                .setClient(new FallbackClient(AppContextHolder.getContext()))
                .setConverter(new StringAwareConverter(ObjectMapperUtils.getMapperInstance()))
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setRequestInterceptor(RequestInterceptor.NONE)
                .build();

        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint("http://ad.xildiere.com:8085")
                .setLog(new LogPrinter())
                .setClient(new FallbackClient(AppContextHolder.getContext()))
                .setConverter(new StringAwareConverter(ObjectMapperUtils.getMapperInstance()))
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setRequestInterceptor(RequestInterceptor.NONE)
                .build();

        smApi = adapter1.create(ExerciseApi.class);
        adApi = adapter2.create(ExerciseApi.class);
        yzApi = adapter.create(ExerciseApi.class);

        // Sets a process-wide handler. AppClient's static block sets a handler of the same class,
        // so whichever enum loads second replaces the first instance.
        ActionExecutor.setExceptionHandler(new RetrofitActionHandler());
    }

    public ExerciseApi getSmApi() {
        return smApi;
    }

    public ExerciseApi getAdApi() {
        return adApi;
    }

    public ExerciseApi getYzApi() {
        return yzApi;
    }

    private static class LogPrinter implements RestAdapter.Log {
        @Override
        public void log(String message) {
            // Every Retrofit log line from all three adapters goes to logcat at debug level under
            // this one tag.
            Log.d("ssydt", message);
        }
    }

    // Returns the raw body for String responses, otherwise parses JSON
    private static class StringAwareConverter extends JacksonConverter {
        private StringAwareConverter(ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            // Matches only the raw String class. A method declared as BaseEntry<String> arrives as
            // a parameterized type, fails this test and is parsed as JSON.
            if (type.equals(String.class)) {
                try {
                    return StreamUtils.readToString(body.in());
                } catch (IOException e) {
                    // Wrapping the read failure lets Retrofit report it as a conversion error like
                    // any malformed JSON.
                    throw new ConversionException(e);
                }
            } else {
                return super.fromBody(body, type);
            }

        }
    }
}
