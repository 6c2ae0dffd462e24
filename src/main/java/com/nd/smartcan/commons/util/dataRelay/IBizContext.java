package com.nd.smartcan.commons.util.dataRelay;

import com.nd.smartcan.commons.util.dataRelay.BizConstant.BizFlag;

import java.util.Map;

/** A named bag of business values that travel with requests (e.g. as HTTP headers). */
public interface IBizContext {
    String getId();

    String getValue(String key);

    Map<String, String> getValue(BizFlag flag);

    boolean putValue(String key, String value, BizFlag flag);

    boolean putValue(String key, String value);

    boolean addFlag(String key, BizFlag flag);

    boolean removeFlag(String key, BizFlag flag);

    boolean removeKey(String key);

    void clear();
}
