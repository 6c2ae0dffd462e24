/*
 * Builds one Retrofit client for the QA endpoints when the enum class is first initialized and
 * hands it out through the single enum constant. The static block takes the shared log-capable
 * HTTP client and turns request logging off. It plugs in a converter that reads String responses
 * as raw text and leaves all other types to Jackson, and points the client at the configured Java
 * host or a built-in fallback.
 */
package com.nd.android.bk.qa.view.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.hy.android.commons.data.ObjectMapperUtils;
import com.nd.hy.android.commons.util.StreamUtils;
import com.nd.hy.android.hermes.assist.base.BaseConfig;
import com.nd.hy.android.hermes.assist.AssistNetwork;
import com.nd.hy.android.http.log.LogClient;
import com.nd.smartcan.commons.util.language.StringUtils;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit.RestAdapter;
import retrofit.converter.ConversionException;
import retrofit.converter.JacksonConverter;
import retrofit.mime.TypedInput;

/**
 *
 * 此类描述的是：提供获取服务器API的client
 */
public enum AppClient {
    INSTANCE;
    /**
     * Assigned once by the static block, so every caller of getApi shares this one proxy.
     */
    private static QaApi api = null;

    static {
        LogClient client = AssistNetwork.getInstance().getLogClient();

        api = new RestAdapter.Builder()
                .setClient(client)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setConverter(new ResponseConverter(ObjectMapperUtils.getMapperInstance()))
                .setEndpoint(getJaveHost())
                .build()
                .create(QaApi.class);
    }


    public QaApi getApi() {
        return api;
    }

    /**
     * String 类型的返回值直接读取为文本，其余交给 Jackson 解析
     */
    private static class ResponseConverter extends JacksonConverter {

        private ResponseConverter(ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            // Only an exact String return type takes the raw-text path; a generic type such as
            // List<String> is not equal to String.class and goes to Jackson.
            if (type.equals(String.class)) {
                try {
                    return StreamUtils.readToString(body.in());
                } catch (IOException e) {
                    // Wrapping keeps the converter's declared exception type, so a failed stream
                    // read surfaces as a conversion error.
                    throw new ConversionException(e);
                }
            } else {
                return super.fromBody(body, type);
            }
        }
    }

    private static String getJaveHost() {
        // An empty configured host falls back to the built-in endpoint; any other value is used as
        // given.
        final String host = StringUtils.isEmpty(BaseConfig.javaHost) ? "http://webapi.eduhost.example/v1" : BaseConfig.javaHost;
        return host;
    }
}
