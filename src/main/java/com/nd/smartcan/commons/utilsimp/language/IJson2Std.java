package com.nd.smartcan.commons.utilsimp.language;

import java.util.List;
import java.util.Map;

/** Parses one JSON text into a map or a list (the work behind Json2Std). */
public interface IJson2Std {
    void setJsonString(String json);

    boolean isMap();

    boolean isValidJson();

    List<Object> getResultArray();

    Map<String, Object> getResultMap();
}
