/*
 * Process-wide registry that creates BizContext objects, caches them by id, and loads missing ones
 * from an optional IBizContextStorage. The storage given to setStorage is handed to each context
 * created afterwards. With no storage set, contexts use in-memory storage and lookups only see the
 * cache. clear empties the cache, then closes the storage and drops it.
 */
package com.nd.smartcan.commons.util.dataRelay;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Set;

public final class BizContextManager {
    private final HashMap<String, IBizContext> mDataMap;
    private IBizContextStorage mBizContextStorage = null;
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile BizContextManager instance;

    private BizContextManager() {
        mDataMap = new HashMap<>();
    }

    public static BizContextManager getInstance() {
        if (instance == null) {
            synchronized (BizContextManager.class) {
                if (instance == null) {
                    instance = new BizContextManager();
                }
            }
        }
        return instance;
    }

    /**
     * 设置存储自定义实现
     * <p>
     * 注意：BizContextManager.clear()会调用该接口close()
     *
     * @param bizContextStorage 存储实现
     * @return true 设置成功 false 设置失败
     */
    public boolean setStorage(@NonNull IBizContextStorage bizContextStorage) {
        if (null == bizContextStorage) {
            return false;
        }
        mBizContextStorage = bizContextStorage;
        return true;
    }

    /**
     * 创建IBizContext
     *
     * @return 不会返回null 创建IBizContext
     */
    @NonNull
    public IBizContext createBizContext() {
        IBizContext bizContext = new BizContext(mBizContextStorage);
        // The context is cached under its generated UUID id, so getBizContext finds it without
        // going to the storage.
        mDataMap.put(bizContext.getId(), bizContext);
        return bizContext;
    }

    /**
     * 判断IBizContext是否存在
     *
     * @param id IBizContext id
     * @return true 存在 false 不存在
     */
    public boolean existBizContext(@NonNull final String id) {
        // Falls back to getBizContext, so a successful check also loads the context from storage
        // and caches it.
        return TextUtils.isEmpty(id) ? false : mDataMap.containsKey(id) || getBizContext(id) != null;
    }

    /**
     * 获取IBizContext
     *
     * @param id IBizContext id
     * @return IBizContext（可能为null）
     */
    @Nullable
    public IBizContext getBizContext(@NonNull final String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        IBizContext bizContext;
        if (mDataMap.containsKey(id)) {
            bizContext = mDataMap.get(id);
        } else if (null != mBizContextStorage) {
            // 从存储中加载并缓存
            bizContext = mBizContextStorage.getBizContext(id);
            if (null != bizContext) {
                mDataMap.put(id, bizContext);
            }
        } else {
            bizContext = null;
        }
        return bizContext;
    }

    /**
     * 清空
     */
    public void clear() {
        // Each cached context's clear runs before the map is emptied. Once the storage is closed
        // and set to null, new contexts get memory storage until setStorage is called again.
        Set<String> it = mDataMap.keySet();
        for (String key : it) {
            IBizContext bizContext = mDataMap.get(key);
            bizContext.clear();
        }
        mDataMap.clear();

        if (null != mBizContextStorage) {
            mBizContextStorage.close();
            mBizContextStorage = null;
        }
    }


}
