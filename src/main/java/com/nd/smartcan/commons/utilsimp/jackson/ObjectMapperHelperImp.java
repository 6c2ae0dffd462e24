/*
 * Passes both methods to ObjectMapperHelper, so every caller going through this interface shares
 * the same mapper and settings.
 */
package com.nd.smartcan.commons.utilsimp.jackson;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.commons.util.helper.IObjectMapperHelper;

/** Hands out the framework's shared mapper. */
public class ObjectMapperHelperImp implements IObjectMapperHelper {
    @Override
    public ObjectMapper getObjectMapper() {
        return ObjectMapperHelper.getObjectMapper();
    }

    @Override
    public void buildObjectMapper(ObjectMapper objectMapper) {
        // Changes the caller's mapper in place; a null mapper is ignored.
        ObjectMapperHelper.buildObjectMapper(objectMapper);
    }
}
