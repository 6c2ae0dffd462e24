/*
 * Data object backed by a map: a null map becomes an empty HashMap, otherwise the given map is
 * kept by reference, so outside changes show through get, resultMap and toString.
 */
package com.nd.smartcan.datalayer;

import com.nd.smartcan.datalayer.interfaces.IDataObject;

import java.util.HashMap;
import java.util.Map;

/** A record held as a map. */
public class MapObject implements IDataObject {
    private final Map<String, Object> mMap;

    public MapObject(Map<String, Object> map) {
        mMap = map == null ? new HashMap<String, Object>() : map;
    }

    @Override
    public Map<String, Object> resultMap() {
        return mMap;
    }

    @Override
    public Object get(String key) {
        return mMap.get(key);
    }

    @Override
    public String toString() {
        return mMap.toString();
    }
}
