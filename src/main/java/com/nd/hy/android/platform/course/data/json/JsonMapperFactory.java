package com.nd.hy.android.platform.course.data.json;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * Makes a new Jackson mapper for the course data layer: unknown fields are ignored and empty beans
 * serialize. Each call gives a fresh mapper, so a caller may configure it (naming strategy etc.).
 */
public class JsonMapperFactory {

    public static ObjectMapper create() {
        return new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    }
}
