/*
 * Null gives the empty string. Other non-String data is written with the shared Jackson mapper,
 * and if writing fails, the object's own toString is returned instead of an error.
 */
package com.nd.smartcan.frameimp.dao;

import com.nd.smartcan.commons.utilsimp.jackson.ObjectMapperHelper;

/** Strings pass as they are; everything else becomes its JSON. */
public class DataRetrieveUtilsImp implements IDataRetrieveUtils {
    @Override
    public String objectToString(Object data) {
        if (data == null) {
            return "";
        }
        if (data instanceof String) {
            return (String) data;
        }
        try {
            return ObjectMapperHelper.getObjectMapper().writeValueAsString(data);
        } catch (Exception e) {
            return data.toString();
        }
    }
}
