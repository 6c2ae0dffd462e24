/*
 * Lazily builds one shared ObjectMapper and applies the framework settings to mappers: default
 * time zone, unknown fields ignored and null properties left out. getObjectMapper runs
 * buildObjectMapper on its own mapper, and callers may run it on their own mappers.
 */
package com.nd.smartcan.commons.utilsimp.jackson;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.TimeZone;

/** The one Jackson mapper of the framework: default time zone, unknown fields skipped, nulls left out. */
public final class ObjectMapperHelper {

    /**
     * volatile so that the double-checked lock publishes a fully configured mapper to other
     * threads.
     */
    private static volatile ObjectMapper sObjectMapper;

    private ObjectMapperHelper() {
    }

    public static ObjectMapper getObjectMapper() {
        if (sObjectMapper == null) {
            synchronized (ObjectMapperHelper.class) {
                if (sObjectMapper == null) {
                    ObjectMapper mapper = new ObjectMapper();
                    buildObjectMapper(mapper);
                    // Assigned only after configuration, so no thread can see a half-built mapper.
                    sObjectMapper = mapper;
                }
            }
        }
        return sObjectMapper;
    }

    public static void buildObjectMapper(ObjectMapper objectMapper) {
        if (objectMapper == null) {
            return;
        }
        // The default zone is read when the mapper is built, so later changes to it don't reach a
        // mapper that is already built.
        objectMapper.setTimeZone(TimeZone.getDefault());
        // Unknown JSON fields are skipped instead of causing an exception.
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        // Properties whose value is null are left out of the output.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }
}
