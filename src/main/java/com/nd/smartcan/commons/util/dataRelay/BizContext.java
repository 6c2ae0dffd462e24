/*
 * Keeps string key/value entries for one context id inside a pluggable IBizContextStorage, each
 * entry with an int bit mask of BizFlag values. Every storage access runs under a lock on
 * BizContext.class, which all instances share, so the read-modify-write of a key's mask is not
 * interleaved across contexts. Nested getValue calls re-enter that same lock. Writes merge flags
 * by OR with the stored mask and removals clear bits. Flag updates and key deletes require the key
 * to already have a value.
 */
package com.nd.smartcan.commons.util.dataRelay;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.nd.smartcan.commons.util.dataRelay.BizConstant.BizFlag;
import com.nd.smartcan.commons.util.logger.Logger;

import java.util.Map;
import java.util.UUID;

final class BizContext implements IBizContext {
    private static final String TAG = "BizContext";
    private final String id;

    private IBizContextStorage mBizContextStorage;

    BizContext(@NonNull final IBizContextStorage bizContextStorage) {
        this.id = UUID.randomUUID().toString();
        // A null storage falls back to a fresh MemoryBizContextStorage. Contexts built before any
        // storage is set then keep their data only in that object.
        if (null == bizContextStorage) {
            mBizContextStorage = new MemoryBizContextStorage();
        } else {
            this.mBizContextStorage = bizContextStorage;
        }
    }

    BizContext(@NonNull final IBizContextStorage bizContextStorage, @NonNull final String id) {
        this.id = id;
        if (null == bizContextStorage) {
            mBizContextStorage = new MemoryBizContextStorage();
        } else {
            this.mBizContextStorage = bizContextStorage;
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getValue(@NonNull final String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        synchronized (BizContext.class) {
            return mBizContextStorage.getValue(id, key);
        }
    }

    @Nullable
    @Override
    public Map<String, String> getValue(@NonNull final BizFlag flag) {
        if (null == flag) {
            Logger.w(TAG, "参数 不能为空");
            return null;
        }
        synchronized (BizContext.class) {
            return mBizContextStorage.getValue(id, flag.getFlagValue());
        }
    }

    @Override
    public boolean putValue(@NonNull final String key, @NonNull final String value, @NonNull final BizFlag flag) {
        if (TextUtils.isEmpty(key) || null == flag) {
            Logger.w(TAG, "参数 不能为空");
            return false;
        }
        synchronized (BizContext.class) {
            // putValue keeps the bits already stored for the key: an old mask of 1 written again
            // with DEFAULT stays 1.
            int orFlag = getOrFlag(key, flag);
            return mBizContextStorage.insert(id, key, value, orFlag);
        }
    }

    @Override
    public boolean putValue(@NonNull final String key, @NonNull final String value) {
        return putValue(key, value, BizFlag.DEFAULT);
    }

    @Override
    public boolean addFlag(@NonNull final String key, @NonNull final BizFlag flag) {
        if (TextUtils.isEmpty(key) || null == flag) {
            Logger.w(TAG, "参数 不能为空");
            return false;
        }
        synchronized (BizContext.class) {
            String value = getValue(key);
            if (null == value) {
                Logger.w(TAG, "key 不存在");
                return false;
            }

            // DEFAULT adds no bit, so an existing key needs no storage write.
            if (BizFlag.DEFAULT == flag) {
                return true;
            } else {
                int orFlag = getOrFlag(key, flag);
                return mBizContextStorage.updateFlag(id, key, orFlag);
            }
        }
    }

    @Override
    public boolean removeFlag(@NonNull final String key, @NonNull final BizFlag flag) {
        if (TextUtils.isEmpty(key) || null == flag) {
            Logger.w(TAG, "参数 不能为空");
            return false;
        }

        if (BizFlag.DEFAULT == flag) {
            Logger.w(TAG, "0 无法移除");
            return false;
        }

        synchronized (BizContext.class) {
            if (null == getValue(key)) {
                Logger.w(TAG, "key 不存在");
                return false;
            }

            int oldFlag = mBizContextStorage.getFlag(id, key);
            // For example, mask 1 minus ADD_HTTP_HEADER gives 1 & ~1 = 0. A mask that is already 0
            // returns true without a write.
            if (oldFlag != 0) {
                int flagValue = flag.getFlagValue();
                int newFlag = (oldFlag & (~flagValue));
                return mBizContextStorage.updateFlag(id, key, newFlag);
            } else {
                return true;
            }
        }
    }

    @Override
    public boolean removeKey(@NonNull final String key) {
        if (TextUtils.isEmpty(key)) {
            Logger.w(TAG, "key 不能为空");
            return false;
        }
        synchronized (BizContext.class) {
            if (null == getValue(key)) {
                Logger.w(TAG, "key 不存在");
                return false;
            }

            Logger.w(TAG, "删除key" + key);
            return mBizContextStorage.delete(id, key);
        }
    }

    @Override
    public void clear() {
        //do nothing
    }

    /**
     * Reads the key's stored mask and ORs in the flag, e.g. 0 | 1 = 1. Callers must hold the class
     * lock so this read and the write that follows are not interleaved.
     */
    private int getOrFlag(final String key, final BizFlag flag) {
        int oldFlag = mBizContextStorage.getFlag(id, key);
        int flagValue = flag.getFlagValue();
        return oldFlag | flagValue;
    }
}
