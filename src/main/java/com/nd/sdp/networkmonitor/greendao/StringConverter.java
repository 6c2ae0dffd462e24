package com.nd.sdp.networkmonitor.greendao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Stores a request's stack lines in the STACK column as a JSON array.
 */
public class StringConverter {

    public List<String> convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        return new Gson().fromJson(databaseValue, new TypeToken<List<String>>() {
        }.getType());
    }

    public String convertToDatabaseValue(List<String> entityProperty) {
        return entityProperty == null ? null : new Gson().toJson(entityProperty);
    }
}
