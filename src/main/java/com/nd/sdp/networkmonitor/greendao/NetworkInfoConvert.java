/*
 * Converts an OperatorInfo list to JSON text with Gson and back, the Object overloads casting and
 * delegating like the cost-detail converter.
 */
package com.nd.sdp.networkmonitor.greendao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class NetworkInfoConvert {
    public Object convertToDatabaseValue(Object entityProperty) {
        return this.convertToDatabaseValue(((List) entityProperty));
    }

    public Object convertToEntityProperty(Object databaseValue) {
        return this.convertToEntityProperty(((String) databaseValue));
    }

    public List<OperatorInfo> convertToEntityProperty(String databaseValue) {
        if (null == databaseValue) {
            return null;
        }
        // The TypeToken subclass keeps the generic element type so Gson yields OperatorInfo
        // objects.
        Type listType = new TypeToken<List<OperatorInfo>>() {
        }.getType();
        List<OperatorInfo> operatorInfoList = new Gson().fromJson(databaseValue, listType);
        return operatorInfoList;
    }


    public String convertToDatabaseValue(List<OperatorInfo> entityProperty) {
        // Null and empty lists both become null, so an empty list reads back as null.
        if (null == entityProperty || entityProperty.size() == 0) {
            return null;
        }
        return new Gson().toJson(entityProperty);
    }
}
