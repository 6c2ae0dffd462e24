/*
 * Stores a single CostTotal as Gson JSON text and reads it back, with Object overloads that cast
 * and delegate.
 */
package com.nd.sdp.networkmonitor.greendao;

import android.support.annotation.Keep;

import com.google.gson.Gson;

@Keep
public class CostTotalConvert {
    public Object convertToDatabaseValue(Object entityProperty) {
        return this.convertToDatabaseValue(((CostTotal) entityProperty));
    }

    public Object convertToEntityProperty(Object databaseValue) {
        return this.convertToEntityProperty(((String) databaseValue));
    }

    public CostTotal convertToEntityProperty(String databaseValue) {
        // Unlike the list converters, neither direction checks for null; the value goes straight
        // to Gson.
        CostTotal costTotal = new Gson().fromJson(databaseValue, CostTotal.class);
        return costTotal;
    }


    public String convertToDatabaseValue(CostTotal entityProperty) {
        return new Gson().toJson(entityProperty);
    }
}
