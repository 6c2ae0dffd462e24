/*
 * Supplies a Jackson ObjectMapper and a hook that configures one passed in.
 */
package com.nd.smartcan.commons.util.helper;

import com.fasterxml.jackson.databind.ObjectMapper;

/** Gives ObjectMapperHelper its mapper. */
public interface IObjectMapperHelper {
    ObjectMapper getObjectMapper();

    void buildObjectMapper(ObjectMapper objectMapper);
}
