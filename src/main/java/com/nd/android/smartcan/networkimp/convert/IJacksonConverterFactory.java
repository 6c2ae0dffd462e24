package com.nd.android.smartcan.networkimp.convert;

/** Makes the converters behind JacksonConverter. */
public interface IJacksonConverterFactory {
    IJacksonConverter newIJacksonConverter();
}
