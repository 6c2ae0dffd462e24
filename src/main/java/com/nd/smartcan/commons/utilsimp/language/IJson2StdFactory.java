package com.nd.smartcan.commons.utilsimp.language;

import com.fasterxml.jackson.databind.ObjectMapper;

/** Makes the parsers behind Json2Std and gives their ObjectMapper. */
public interface IJson2StdFactory {
    IJson2Std newIJson2Std();

    ObjectMapper getObjectMapper();
}
