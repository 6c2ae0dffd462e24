/*
 * Builds the single Retrofit proxy of ExerciseApi that the repositories use for the main exercise
 * service, reached as AppClient.INSTANCE.getApi(). The static block runs once, taking the endpoint
 * from SessionInfo.baseUrl and sending requests through the shared LogClient from AssistNetwork.
 * Response bodies pass through a converter that returns raw text for String return types and
 * Jackson-parsed JSON for everything else.
 */
package com.up91.android.exercise.service.api;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.hy.android.commons.data.ObjectMapperUtils;
import com.nd.hy.android.commons.util.StreamUtils;
import com.nd.hy.android.hermes.assist.AssistNetwork;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.base.RetrofitActionHandler;
import com.nd.hy.android.hermes.frame.action.ActionExecutor;
import com.nd.hy.android.http.log.LogClient;
import com.up91.android.exercise.session.SessionInfo;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.ConversionException;
import retrofit.converter.JacksonConverter;
import retrofit.mime.TypedInput;

/**
 * Web service client
 *
 */
public enum AppClient {

    INSTANCE;

    private static ExerciseApi api;
    private static RequestInterceptor interceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
        }
    };

    static {
        // The endpoint string is captured once, below. Changing SessionInfo.baseUrl after the
        // class has loaded does not move requests to the new address.
        LogClient logClient = AssistNetwork.getInstance().getLogClient();

        // Logging follows AssistSession, judged once at class load: FULL while it is
        // uninitialized, NONE afterwards.
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(SessionInfo.baseUrl)
                .setClient(logClient)
                .setLog(new LogPrinter())
                .setConverter(new StringAwareConverter(ObjectMapperUtils.getMapperInstance()))
                .setLogLevel(AssistSession.getInstance().isInitialized() ?
                        RestAdapter.LogLevel.NONE : RestAdapter.LogLevel.FULL)
                .build();

        api = adapter.create(ExerciseApi.class);

        // This is the same global handler type that AdClient installs; the instance from whichever
        // class loads later is the one kept.
        ActionExecutor.setExceptionHandler(new RetrofitActionHandler());
    }

    public ExerciseApi getApi() {
        return api;
    }

    private static class LogPrinter implements RestAdapter.Log {
        @Override
        public void log(String message) {
            Log.d("91up-exercise", message);
        }
    }

    // Returns the raw body for String responses, otherwise parses JSON
    private static class StringAwareConverter extends JacksonConverter {
        private StringAwareConverter(ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            // A String return type yields the whole body read into a string. An IOException is
            // wrapped as ConversionException so Retrofit reports it as a conversion failure.
            if (type.equals(String.class)) {
                try {
                    return StreamUtils.readToString(body.in());
                } catch (IOException e) {
                    throw new ConversionException(e);
                }
            } else {
                return super.fromBody(body, type);
            }

        }
    }
}
