/*
 * Stores each value under a context id and a key with an int flag, where IBizContext passes the
 * flag as a BizFlag.
 */
package com.nd.smartcan.commons.util.dataRelay;

import java.util.Map;

/** Where business contexts keep their values. */
public interface IBizContextStorage {
    IBizContext getBizContext(String id);

    boolean insert(String id, String key, String value, int flag);

    boolean updateFlag(String id, String key, int flag);

    boolean delete(String id, String key);

    String getValue(String id, String key);

    Map<String, String> getValue(String id, int flag);

    int getFlag(String id, String key);

    void close();
}
