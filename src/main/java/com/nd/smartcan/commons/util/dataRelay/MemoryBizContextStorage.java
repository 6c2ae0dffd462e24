/*
 * Keeps context entries in memory only, in two parallel HashMaps keyed by key alone. Every method
 * ignores the id argument, so all ids share one set of keys. insert and delete update both maps
 * together, which keeps a key present in one map present in the other.
 */
package com.nd.smartcan.commons.util.dataRelay;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 一个基于内存的BizContext信息存储
 *
 */
public class MemoryBizContextStorage implements IBizContextStorage {

    private final HashMap<String, String> mValueMap = new HashMap<String, String>();
    private final HashMap<String, Integer> mFlagMap = new HashMap<String, Integer>();

    @Override
    public IBizContext getBizContext(String id) {
        // A context is returned even when nothing is stored.
        return new BizContext(this,id);
    }

    @Override
    public boolean insert(String id, String key, String value, int flag) {
        mValueMap.put(key, value);
        mFlagMap.put(key, flag);
        return true;
    }

    @Override
    public boolean updateFlag(String id, String key, int flag) {
        // A key that was never inserted gets no flag, yet the call still returns true.
        if (mFlagMap.containsKey(key)) {
            mFlagMap.put(key, flag);
        }
        return true;
    }


    @Override
    public boolean delete(String id, String key) {
        mFlagMap.remove(key);
        mValueMap.remove(key);

        return true;
    }

    @Override
    public String getValue(String id, String key) {
        return mValueMap.get(key);
    }

    @Override
    public Map<String, String> getValue(String id, int flag) {
        // An empty store and a store with no flag match both return null rather than an empty map.
        if(mFlagMap.isEmpty()){
            return null;
        }

        Map<String, String> map = new HashMap<String, String>();

        Set<String> keySet = mFlagMap.keySet();
        for(String key : keySet){
            int curFlag = mFlagMap.get(key);
            if (BizUtils.getAndFlag(curFlag, flag)) {
                // The value comes from the parallel map, which insert keeps in step with the flag
                // map.
                map.put(key, mValueMap.get(key));
            }
        }

        if(!map.isEmpty()){
            return map;
        }
        return null;
    }

    @Override
    public void close() {
        // do nothing!
    }

    @Override
    public int getFlag(String id, String key) {
        if(mFlagMap.containsKey(key)){
            return mFlagMap.get(key);
        }
        // A missing key yields the DEFAULT flag value.
        return BizConstant.BizFlag.DEFAULT.getFlagValue();
    }

}
