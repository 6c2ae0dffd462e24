package com.nd.smartcan.datalayer.interfaces;

import java.util.Map;

/** One record of a result. */
public interface IDataObject {
    Map<String, Object> resultMap();

    Object get(String key);
}
