/*
 * Converts a CostDetail list to JSON text with Gson and back; the Object overloads cast their
 * argument and delegate to the typed methods.
 */
package com.nd.sdp.networkmonitor.greendao;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

@Keep
public class CostDetailConvert {
    public Object convertToDatabaseValue(Object entityProperty) {
        return this.convertToDatabaseValue(((List)entityProperty));
    }

    public Object convertToEntityProperty(Object databaseValue) {
        return this.convertToEntityProperty(((String)databaseValue));
    }

    public List<CostDetail> convertToEntityProperty(String databaseValue){
        if (null == databaseValue) {
            return null;
        }
        // The TypeToken keeps the element type, so Gson builds CostDetail objects rather than
        // maps.
        Type listType = new TypeToken<List<CostDetail>>(){}.getType();
        List<CostDetail> costDetailList = new Gson().fromJson(databaseValue,listType);
        return costDetailList;
    }


    public String convertToDatabaseValue(List<CostDetail> entityProperty) {
        // Null and empty lists are both stored as null, so an empty list reads back as null.
        if (null == entityProperty || entityProperty.size() == 0) {
            return null;
        }
        return new Gson().toJson(entityProperty);
    }
}
